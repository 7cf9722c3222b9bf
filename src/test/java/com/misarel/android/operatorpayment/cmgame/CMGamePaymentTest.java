/*
 * Robolectric test of the MOBILE_GAME channel: init on getPay, billing through GameInterface, the
 * in-progress lock, the music flag and the exit dialog. Results come back through PayHarness, with
 * outcomes set ahead on GameInterface and the calls it received read back.
 */
package com.misarel.android.operatorpayment.cmgame;

import static com.misarel.android.operatorpayment.PayHarness.order;
import static com.misarel.android.operatorpayment.PayHarness.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import cn.cmgame.billing.api.GameInterface;

import com.misarel.android.operatorpayment.PayHarness;
import com.selmelio.android.PaymentSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CMGamePaymentTest {

    @Test
    public void mobileGameInitsBuysUnderItsLockAndExits() {
        PayHarness h = new PayHarness(PayHarness.CHINA_MOBILE);
        // A one-element array lets the lambda on the GL thread hand back the pay.
        CMGamePayment[] pay = new CMGamePayment[1];
        // Loading the channel initializes GameInterface exactly once.
        h.onGL(() -> pay[0] = (CMGamePayment) PaymentSupport.getInstance().getPay("MOBILE_GAME"));
        assertEquals(1, GameInterface.getInitCount());
        assertEquals("Animal Game", GameInterface.getAppName());
        assertEquals("Selmelio", GameInterface.getCompanyName());
        assertEquals("400-000-0000", GameInterface.getServiceTel());
        // After init, the game's GL view must be running, not paused.
        assertFalse(h.activity.getGLSurfaceView().isPaused());

        // A second buy within the 1 s lock is cancelled with a toast; the first one is billed.
        GameInterface.setNextResult(GameInterface.RESULT_PAID);
        h.onGL(() -> {
            // Both buys run in one GL task, so the second is refused before the first's result
            // arrives; hence "cancel" comes first in the list.
            pay[0].buy("t1", order("cmGamePayCode", "001", "4"), h);
            pay[0].buy("t2", order("cmGamePayCode", "001", "4"), h);
        });
        // The trade id fills both the order id and the trade id; the consumer is "cmgame" and
        // detail is null.
        assertEquals(Arrays.asList("cancel", result("t1", "t1", "cmgame", null)), h.drain());
        assertEquals("支付正在进行中，请稍候。", h.toast());
        // The pay code goes out as the billing index and the trade id as the CP param.
        assertEquals("001", GameInterface.getLastBillingIndex());
        assertEquals("t1", GameInterface.getLastCpParam());
        assertEquals(1, GameInterface.getBillingCount());

        // The result frees the lock at once.
        h.onGL(() -> pay[0].buy("t3", order("cmGamePayCode", "002", "4"), h));
        GameInterface.setNextResult(GameInterface.RESULT_CANCELLED);
        h.onGL(() -> pay[0].buy("t4", order("cmGamePayCode", "002", "4"), h));
        // t3 ends in error 2 and t4, set to cancelled, in "cancel"; t4 is not refused as a repeat
        // because t3's result freed the lock.
        assertEquals(Arrays.asList("error 2 not paid", "cancel"), h.drain());

        // Follows GameInterface's music setting.
        assertTrue(pay[0].isMusicEnabled());
        GameInterface.setMusicEnabled(false);
        assertFalse(pay[0].isMusicEnabled());

        // Declining the exit reports "cancel".
        GameInterface.setExitConfirmed(false);
        h.onGL(() -> CMGamePayment.exitGame(h));
        assertEquals(Arrays.asList("cancel"), h.drain());
        GameInterface.setExitConfirmed(true);
        h.onGL(() -> CMGamePayment.exitGame(h));
        // A confirmed exit reports success with a null object, then finishes the activity and
        // kills the process.
        assertEquals(Arrays.asList((Object) null), h.drain());
        assertTrue(h.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
