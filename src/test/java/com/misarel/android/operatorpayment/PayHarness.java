/*
 * Test helper that launches GameActivity, sets the emulated device state, and acts as the
 * InvokeCallback passed to every buy. Results pile up in one list until drain() takes them. A buy
 * runs on the GL thread through onGL, and settle() idles the GL and main loopers in turns so that
 * work passed between them completes. dialog() and toast() read and clear the latest alert and
 * toast, so each assertion sees only what the last step produced. order() and result() build the
 * request and result maps the payment tests compare against.
 */
package com.misarel.android.operatorpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.selmelio.android.InvokeCallback;

import game.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Launches the game and records what a payment reports to the caller's InvokeCallback. */
public class PayHarness implements InvokeCallback {
    public static final String CHINA_MOBILE = "460001234567890";
    public static final String CHINA_UNICOM = "460011234567890";
    /**
     * Written as title, colon and space, then message, which is how dialog() joins them.
     */
    public static final String AIRPLANE_DIALOG = "无法支付: 手机处于飞行模式，请关闭飞行模式后再支付。";
    public static final String SIM_DIALOG = "无法支付: 请检查手机SIM卡状态，或确认SIM卡属于当前支付运营商。";

    /**
     * Field initializers run before the constructor body, so device() already has this activity to
     * reach the TelephonyManager.
     */
    public final GameActivity activity =
            Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    /**
     * Synchronized because callbacks can arrive on the GL or the main thread while the test thread
     * drains.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Default state: airplane mode off, SIM ready, the given subscriber id.
     */
    public PayHarness(String imsi) {
        device(false, true, imsi);
    }

    public void device(boolean airplane, boolean simReady, String imsi) {
        ShadowSettings.setAirplaneMode(airplane);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Anything other than ready is set as absent, which is the state the SIM check in
        // DeviceCheckTest rejects.
        shadowOf(tm).setSimState(simReady ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSubscriberId(imsi);
    }

    /** Runs the task on the GL thread, where the game's Lua calls come from, then lets both threads settle. */
    public void onGL(Runnable task) {
        activity.runOnGLThread(task);
        settle();
    }

    /**
     * Idles the GL and main loopers in three alternating rounds, so a chain of work posted back
     * and forth between them up to that depth runs out; a longer chain would be left queued.
     */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.getGLThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the callback got since the last call: a result map, "error code msg" or "cancel". */
    public List<Object> drain() {
        // Copying and clearing under the list's lock stops a callback from adding between the two
        // steps and being lost.
        synchronized (events) {
            List<Object> out = new ArrayList<>(events);
            events.clear();
            return out;
        }
    }

    /** Title and message of the alert dialog now showing (then dismissed), or null. */
    public String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was made and when the latest one is already dismissed.
        if (d == null || !d.isShowing()) {
            return null;
        }
        // Dismissing means a second call returns null unless a new dialog has shown since.
        d.dismiss();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    public String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Resets so the next call returns only a toast shown after this one.
        ShadowToast.reset();
        return text;
    }

    /**
     * Builds the params shape that buy takes: {"meta": {key: payCode, "price": price}}.
     */
    public static Map<String, Object> order(String key, String payCode, String price) {
        Map<String, Object> meta = new HashMap<>();
        meta.put(key, payCode);
        meta.put("price", price);
        Map<String, Object> params = new HashMap<>();
        params.put("meta", meta);
        return params;
    }

    /**
     * The key names follow what the payments put in a paid result; detail may be null.
     */
    public static Map<String, Object> result(String orderId, String tradeId, String consumer, Object detail) {
        Map<String, Object> m = new HashMap<>();
        m.put("orderId", orderId);
        m.put("tradeId", tradeId);
        m.put("consumer", consumer);
        m.put("detail", detail);
        return m;
    }

    @Override
    public void onSuccess(Object object) {
        events.add(object);
    }

    @Override
    public void onError(int errCode, String msg) {
        // An empty message leaves a trailing space, as in "error -1 ".
        events.add("error " + errCode + " " + msg);
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }
}
