/*
 * Robolectric test of the mobile_market channel: init, billing through Purchase, tidying of the
 * pay code and extra data, refusal of a second order while one is in process, and cancelPay.
 * Outcomes are set ahead on Purchase and read back through PayHarness.
 */
package com.misarel.android.operatorpayment.iap;

import static com.misarel.android.operatorpayment.PayHarness.order;
import static com.misarel.android.operatorpayment.PayHarness.result;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.android.operatorpayment.PayHarness;
import com.secneo.mmb.Helper;
import com.selmelio.android.PaymentSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPaymentTest {

    /**
     * Each test gets its own activity, on the CHINA_MOBILE subscriber id.
     */
    private final PayHarness h = new PayHarness(PayHarness.CHINA_MOBILE);
    private IAPPayment pay;

    private void buy(String tradeId, Map<String, Object> params) {
        h.onGL(() -> pay.buy(tradeId, params, h));
    }

    @Test
    public void mobileMarketInitsBuysAndGuardsItsOrders() {
        // The game loads the pay and buys at once: the SDK has not confirmed init yet.
        h.onGL(() -> {
            pay = (IAPPayment) PaymentSupport.getInstance().getPay("mobile_market");
            pay.buy("t0", order("mmPayCode", "30000001", "1"), h);
        });
        // A buy before init is confirmed fails with code 0 and shows a failure toast.
        assertEquals(Arrays.asList("error 0 SMSPurchase init not completed yet."), h.drain());
        assertEquals("支付失败，请尝试其他支付方式。", h.toast());
        assertEquals("300000000000", Purchase.getAppId());
        assertEquals("0000000000000000", Purchase.getAppKey());
        // Init hands the Application, not the activity, to Helper.
        assertEquals(h.activity.getApplication(), Helper.getInstalledApp());
        assertEquals("0000000000", pay.getChannelId());

        // The padding around the code is trimmed, so Purchase gets "30000001".
        Map<String, Object> paid = order("mmPayCode", " 30000001 ", "1");
        // The extra is cut to its first 16 characters, giving "0123456789abcdef".
        paid.put("extraData", Collections.singletonMap("ext", "0123456789abcdefWXYZ"));
        Purchase.setNextResult(Purchase.BILL_OK, "MM1");
        buy("t1", paid);
        // The order id is the SDK's "MM1" and the trade id the caller's; detail holds the SDK id
        // under "TradeID".
        assertEquals(Arrays.asList(result("MM1", "t1", "chinaMobile", Collections.singletonMap("TradeID", "MM1"))), h.drain());
        assertEquals("30000001", Purchase.getLastPayCode());
        assertEquals("0123456789abcdef", Purchase.getLastExtra());

        buy("t2", order("mmPayCode", "30000001", "1"));
        // With no result set ahead, the order ends in error 1030001, with the same number as its
        // message.
        assertEquals(Arrays.asList("error 1030001 1030001"), h.drain());

        // A second order while the first is in process is cancelled with a toast.
        h.onGL(() -> {
            // t3 reaches Purchase and t4, still in the same GL task, is refused with a toast.
            pay.buy("t3", order("mmPayCode", "30000001", "1"), h);
            pay.buy("t4", order("mmPayCode", "30000001", "1"), h);
        });
        assertEquals(Arrays.asList("error 1030001 1030001", "cancel"), h.drain());
        assertEquals("支付正在进行中，请稍候。", h.toast());
        // t1, t2 and t3 reached Purchase; t0 failed before init and t4 was refused.
        assertEquals(3, Purchase.getOrderCount());

        // cancelPay answers the order in process, and nothing once none is.
        h.activity.runOnGLThread(() -> pay.buy("t5", order("mmPayCode", "30000001", "1"), h));
        // Runs the GL task and just one main-thread task, so that t5 is still in process when
        // cancelPay is called.
        shadowOf(h.activity.getGLThread().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).runOneTask();
        pay.cancelPay();
        h.settle();
        pay.cancelPay();
        h.settle();
        // t5 adds two events and no more, so the second cancelPay, made with no order in process,
        // reports nothing.
        assertEquals(Arrays.asList("error 1030001 1030001", "cancel"), h.drain());
    }
}
