/*
 * Checks how PaymentSupport resolves pays by type name. Type names match without regard to case, a
 * known type with no params fails with a RuntimeException, a name that is not a type throws
 * IllegalArgumentException, and a pay once created is returned again on later lookups.
 */
package com.selmelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misarel.android.operatorpayment.uni.UniPayment;
import com.selmelio.android.payment.HePay;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentSupportTest {

    @Test
    public void paysAreLoadedOnceByTypeAndOnlyWithTheirParams() {
        PaymentSupport support = PaymentSupport.getInstance();
        Map<String, Map<String, String>> params = new HashMap<>();
        support.initPaymetParams(params);
        try {
            support.getPay("unicom");
            fail("no params");
        } catch (RuntimeException e) {
            assertEquals("payment params not find in config.json", e.getMessage());
        }
        // A failed lookup leaves the type not initialised.
        assertFalse(support.isPayInited("UNICOM"));
        try {
            support.getPay("alipay");
            fail("no such type");
        } catch (IllegalArgumentException e) {
            // not a Type constant
        }

        // Params are keyed by the upper-case type name, with the pay code stored under paycode.
        params.put("UNICOM", Collections.singletonMap("paycode", "uniPayCode"));
        HePay pay = support.getPay("unicom");
        assertTrue(pay instanceof UniPayment);
        // Lookups in any letter case return the same instance.
        assertSame(pay, support.getPay("Unicom"));
        assertTrue(support.isPayInited("uNICOM"));
    }
}
