/*
 * Robolectric test of the checks each operator pay channel makes on the device before buying. For
 * every channel it sets airplane mode, SIM state and subscriber id through PayHarness, buys on the
 * GL thread, and compares what the caller got with the dialog that shows. Airplane mode and an
 * absent SIM cancel every channel with their own dialog. A SIM of another operator cancels only
 * the two China Mobile channels. Missing pay codes give an error with each channel's message.
 */
package com.misarel.android.operatorpayment;

import static com.misarel.android.operatorpayment.PayHarness.AIRPLANE_DIALOG;
import static com.misarel.android.operatorpayment.PayHarness.CHINA_MOBILE;
import static com.misarel.android.operatorpayment.PayHarness.CHINA_UNICOM;
import static com.misarel.android.operatorpayment.PayHarness.SIM_DIALOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.content.Intent;

import com.selmelio.android.PaymentSupport;
import com.selmelio.android.payment.HePay;
import com.selmelio.android.utils.DeviceStateChecker;

import game.GameActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    /**
     * Starts on the CHINA_MOBILE subscriber id, with airplane mode off and the SIM ready.
     */
    private final PayHarness h = new PayHarness(CHINA_MOBILE);

    /** Buys with every channel's pay code in the meta (or none) and returns what the caller got. */
    private Object buy(HePay pay, boolean withCodes) {
        // An empty meta, with no pay code at all, tests the missing-code path.
        Map<String, Object> meta = new HashMap<>();
        if (withCodes) {
            // Puts every channel's key, so whichever channel is under test finds its own code.
            for (String key : new String[] {"mmPayCode", "uniPayCode", "telecomPayCode", "cmGamePayCode"}) {
                meta.put(key, "30000001");
            }
        }
        // Runs the buy where the game's calls come from, then returns only what this buy reported.
        h.onGL(() -> pay.buy("t", Collections.singletonMap("meta", meta), h));
        return h.drain();
    }

    @Test
    public void deviceChecksCancelWithTheirDialogAndABlankCodeIsAnError() {
        // Columns: channel name, message for a missing pay code, and the outcome with a
        // CHINA_UNICOM SIM.
        String[][] channels = {
                {"MOBILE_MARKET", "pay code error", "cancel"},
                {"UNICOM", "param invalid", "error 0 not paid"},
                {"TELECOM", "paycode cannot be null", "error -1 "},
                {"MOBILE_GAME", "paycode cannot be null", "cancel"}};
        for (String[] c : channels) {
            HePay pay = PaymentSupport.getInstance().getPay(c[0]);
            // Lets any work queued by getPay finish before the first device state is set.
            h.settle();
            h.device(true, true, CHINA_MOBILE);
            // Airplane mode comes first: with it on, the channel cancels and shows the airplane
            // dialog.
            assertEquals(c[0], Arrays.asList("cancel"), buy(pay, true));
            assertEquals(c[0], AIRPLANE_DIALOG, h.dialog());
            // With airplane mode off and the SIM absent, the channel cancels and shows the SIM
            // dialog instead.
            h.device(false, false, CHINA_MOBILE);
            assertEquals(c[0], Arrays.asList("cancel"), buy(pay, true));
            assertEquals(c[0], SIM_DIALOG, h.dialog());
            // China Mobile's channels also want a China Mobile SIM; the others take any.
            h.device(false, true, CHINA_UNICOM);
            assertEquals(c[0], Arrays.asList(c[2]), buy(pay, true));
            // Only a cancelled channel shows the SIM dialog; UNICOM and TELECOM go on to their own
            // result with no dialog.
            assertEquals(c[0], c[2].equals("cancel") ? SIM_DIALOG : null, h.dialog());
            h.device(false, true, CHINA_MOBILE);
            // Without codes, every channel reports code 0 with its own message, even TELECOM,
            // whose bought result above was -1.
            assertEquals(c[0], Arrays.asList("error 0 " + c[1]), buy(pay, false));
            assertEquals(c[0], null, h.dialog());
        }
        // The game's activity is replaced: the check's dialog shows on the new one.
        h.device(false, false, CHINA_MOBILE);
        GameActivity next = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The absent SIM still fails the check, now with the new activity present.
        assertFalse(DeviceStateChecker.getInstance().isAnySimCardAlready());
        assertSame(next, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
