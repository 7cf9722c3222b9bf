/*
 * Drives the pay found under the "UNICOM" type through PayHarness and checks both what reaches the
 * harness as the buy callback and what the stubbed Utils records. Each step runs on the harness's
 * GL thread through onGL, and drain hands back the results collected so far. Utils.setNextResult
 * primes the stub's answer, so it must come before the buy it is meant to affect.
 */
package com.misarel.android.operatorpayment.uni;

import static com.misarel.android.operatorpayment.PayHarness.order;
import static com.misarel.android.operatorpayment.PayHarness.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.android.operatorpayment.PayHarness;
import com.selmelio.android.PaymentSupport;
import com.selmelio.android.payment.HePay;
import com.unicom.dcLoader.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniPaymentTest {

    @Test
    public void unicomBuysWithTheLastThreeCharactersOfItsCode() {
        PayHarness h = new PayHarness(PayHarness.CHINA_UNICOM);
        HePay[] pay = new HePay[1];
        h.onGL(() -> pay[0] = PaymentSupport.getInstance().getPay("UNICOM"));
        assertTrue(Utils.getInstances().isInit());

        Utils.setNextResult(Utils.RESULT_PAID);
        // The order's uniPayCode is eleven characters long, and only its last three, 001, reach
        // Utils as the pay code.
        h.onGL(() -> pay[0].buy("t1", order("uniPayCode", "90123456001", "2"), h));
        assertEquals(Arrays.asList(result("t1", "t1", "unicom", null)), h.drain());
        assertEquals("001", Utils.getLastPayCode());

        // No result is primed before t2, and it reports "error 0 not paid", which shows that a
        // primed result serves one buy only.
        h.onGL(() -> pay[0].buy("t2", order("uniPayCode", "90123456002", "2"), h));
        Utils.setNextResult(Utils.RESULT_CANCELLED);
        h.onGL(() -> pay[0].buy("t3", order("uniPayCode", "90123456003", "2"), h));
        Utils.setNextResult(Utils.RESULT_FAILED, 17, "sms");
        h.onGL(() -> pay[0].buy("t4", order("uniPayCode", "90123456004", "2"), h));
        assertEquals(Arrays.asList("error 0 not paid", "cancel", "error 17 sms"), h.drain());
        // The count covers all four buys, including the unpaid, cancelled and failed ones.
        assertEquals(4, Utils.getPayCount());
    }
}
