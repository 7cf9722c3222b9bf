// Stand-in for the China Telecom egame billing SDK (not rebuilt): answers unpaid (payFailed) unless a
// test sets paid with EgamePay.setNextResult(...). Callbacks are delivered synchronously on the
// calling thread.
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EgamePay {

    /** Outcomes a test can choose for the next pay(). */
    public static final int OUTCOME_PAID = 1;
    public static final int OUTCOME_FAILED = 2;
    public static final int OUTCOME_CANCELLED = 3;

    /** errorCode of the default not-paid answer, chosen by this stand-in. */
    public static final int NOT_PAID_ERROR_CODE = -1;

    // test switches: the pay one is one-shot, consumed by the next pay()
    private static int nextOutcome = OUTCOME_FAILED;
    private static int nextErrorCode = NOT_PAID_ERROR_CODE;
    private static boolean exitConfirmed = true;

    // what the project's code asked for
    private static int initCount;
    private static int payCount;
    private static Map<String, String> lastPayParams;
    private static int moreGameCount;
    private static int exitCount;

    public static void init(Activity activity) {
        initCount++;
    }

    /**
     * Records a copy of the request and reports to the listener on the calling thread: payFailed
     * with NOT_PAID_ERROR_CODE unless a test called setNextResult. The listener gets a copy of the
     * request params.
     */
    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        payCount++;
        Map<String, String> request = new HashMap<String, String>();
        if (params != null) {
            request.putAll(params);
        }
        lastPayParams = Collections.unmodifiableMap(request);

        int outcome = nextOutcome;
        int errorCode = nextErrorCode;
        nextOutcome = OUTCOME_FAILED;
        nextErrorCode = NOT_PAID_ERROR_CODE;

        Map<String, String> answer = new HashMap<String, String>(request);
        if (outcome == OUTCOME_PAID) {
            listener.paySuccess(answer);
        } else if (outcome == OUTCOME_CANCELLED) {
            listener.payCancel(answer);
        } else {
            listener.payFailed(answer, errorCode);
        }
    }

    public static void moreGame(Activity activity) {
        moreGameCount++;
    }

    /** Calls exit() on the listener (cancel() if a test called setExitConfirmed(false)). */
    public static void exit(Activity activity, EgameExitListener listener) {
        exitCount++;
        if (exitConfirmed) {
            listener.exit();
        } else {
            listener.cancel();
        }
    }

    /** Test switch: outcome of the next pay() only, e.g. OUTCOME_PAID. */
    public static void setNextResult(int outcome) {
        setNextResult(outcome, NOT_PAID_ERROR_CODE);
    }

    /** Test switch: outcome and, for OUTCOME_FAILED, the errorCode of the next pay() only. */
    public static void setNextResult(int outcome, int errorCode) {
        nextOutcome = outcome;
        nextErrorCode = errorCode;
    }

    /** Test switch: whether exit() answers exit() (default) or cancel(). */
    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    public static int getInitCount() {
        return initCount;
    }

    public static int getPayCount() {
        return payCount;
    }

    /** Copy of the last request map (TelecomPayment puts "toolsAlias" and "cpParams"). */
    public static Map<String, String> getLastPayParams() {
        return lastPayParams;
    }

    public static int getMoreGameCount() {
        return moreGameCount;
    }

    public static int getExitCount() {
        return exitCount;
    }
}
