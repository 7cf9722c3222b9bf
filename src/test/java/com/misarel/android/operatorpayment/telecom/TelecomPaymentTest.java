/*
 * Robolectric test of the telecom channel: one init on getPay, buying through EgamePay, the
 * more-games screen, and the exit dialog. Outcomes are set ahead on EgamePay; PayHarness records
 * what the caller got.
 */
package com.misarel.android.operatorpayment.telecom;

import static com.misarel.android.operatorpayment.PayHarness.order;
import static com.misarel.android.operatorpayment.PayHarness.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import cn.egame.terminal.paysdk.EgamePay;

import com.misarel.android.operatorpayment.PayHarness;
import com.selmelio.android.PaymentSupport;
import com.selmelio.android.payment.HePay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TelecomPaymentTest {

    @Test
    public void telecomBuysShowsMoreGamesAndExits() {
        PayHarness h = new PayHarness(PayHarness.CHINA_MOBILE);
        HePay[] pay = new HePay[1];
        // Loading the channel initializes EgamePay exactly once.
        h.onGL(() -> pay[0] = PaymentSupport.getInstance().getPay("telecom"));
        assertEquals(1, EgamePay.getInitCount());

        EgamePay.setNextResult(EgamePay.OUTCOME_PAID);
        h.onGL(() -> pay[0].buy("t1", order("telecomPayCode", "TOOL1", "6"), h));
        // The trade id fills both ids, the consumer is "chinatelecom" and detail is null.
        assertEquals(Arrays.asList(result("t1", "t1", "chinatelecom", null)), h.drain());
        Map<String, String> sent = new HashMap<>();
        sent.put("toolsAlias", "TOOL1");
        sent.put("cpParams", "t1");
        // The pay code goes out as toolsAlias and the trade id as cpParams.
        assertEquals(sent, EgamePay.getLastPayParams());

        h.onGL(() -> pay[0].buy("t2", order("telecomPayCode", "TOOL1", "6"), h));
        EgamePay.setNextResult(EgamePay.OUTCOME_CANCELLED);
        h.onGL(() -> pay[0].buy("t3", order("telecomPayCode", "TOOL1", "6"), h));
        // t2, with no outcome set, reports -1 with an empty message; t3, set to cancelled, reports
        // "cancel".
        assertEquals(Arrays.asList("error -1 ", "cancel"), h.drain());

        h.onGL(TelecomPayment::moreGame);
        assertEquals(1, EgamePay.getMoreGameCount());

        // Declining the exit reports "cancel" and leaves the activity running.
        EgamePay.setExitConfirmed(false);
        h.onGL(() -> TelecomPayment.exitGame(h));
        assertEquals(Arrays.asList("cancel"), h.drain());
        assertFalse(h.activity.isFinishing());
        EgamePay.setExitConfirmed(true);
        h.onGL(() -> TelecomPayment.exitGame(h));
        // A confirmed exit reports success with null, finishes the activity and kills the process.
        assertEquals(Arrays.asList((Object) null), h.drain());
        assertTrue(h.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
