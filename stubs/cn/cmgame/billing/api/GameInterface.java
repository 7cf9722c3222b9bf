// Stand-in for the China Mobile game billing SDK (not rebuilt): answers unpaid (result code 2) unless
// a test sets paid with GameInterface.setNextResult(...). CMGamePayment reaches it by reflection, so
// the public static signatures below match its getMethod lookups exactly. Callbacks are delivered
// synchronously on the calling thread.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {

    /** Result codes as CMGamePayment reads them: 1 paid, 2 failed, 3 cancelled. */
    public static final int RESULT_PAID = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_CANCELLED = 3;

    /**
     * Message and result data of the default not-paid answer, chosen by this stand-in. The data is
     * never null, because CMGamePayment uses its toString() as the error text.
     */
    public static final String NOT_PAID_MESSAGE = "not paid";

    public interface IPayCallback {
        void onResult(int resultCode, String message, Object resultData);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** The project's code only passes null here, so no callback method is needed. */
    public interface ILoginCallback {
    }

    // test switches: the billing one is one-shot, consumed by the next doBilling()
    private static Integer nextResultCode;
    private static String nextMessage;
    private static Object nextResultData;
    private static boolean musicEnabled = true;
    private static boolean exitConfirmed = true;

    // what the project's code asked for
    private static int initCount;
    private static String appName;
    private static String companyName;
    private static String serviceTel;
    private static int billingCount;
    private static String lastBillingIndex;
    private static String lastCpParam;
    private static int exitCount;

    public static void initializeApp(Activity activity, String gameName, String provider,
            String tel, String extra, ILoginCallback loginCallback) {
        initCount++;
        appName = gameName;
        companyName = provider;
        serviceTel = tel;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /** Calls onConfirmExit (onCancelExit if a test called setExitConfirmed(false)). */
    public static void exit(Context context, GameExitCallback callback) {
        exitCount++;
        if (exitConfirmed) {
            callback.onConfirmExit();
        } else {
            callback.onCancelExit();
        }
    }

    /**
     * Records the request and reports to the callback on the calling thread: RESULT_FAILED with
     * NOT_PAID_MESSAGE as message and data, unless a test called setNextResult.
     */
    public static void doBilling(Context context, boolean useSms, boolean repeated,
            String billingIndex, String cpParam, IPayCallback callback) {
        billingCount++;
        lastBillingIndex = billingIndex;
        lastCpParam = cpParam;

        int resultCode = RESULT_FAILED;
        String message = NOT_PAID_MESSAGE;
        Object resultData = NOT_PAID_MESSAGE;
        if (nextResultCode != null) {
            resultCode = nextResultCode.intValue();
            message = nextMessage;
            resultData = nextResultData;
        }
        nextResultCode = null;
        nextMessage = null;
        nextResultData = null;

        callback.onResult(resultCode, message, resultData);
    }

    /** Test switch: result code for the next doBilling() only, e.g. RESULT_PAID. */
    public static void setNextResult(int resultCode) {
        setNextResult(resultCode, NOT_PAID_MESSAGE, NOT_PAID_MESSAGE);
    }

    /**
     * Test switch: full answer for the next doBilling() only. CMGamePayment calls toString() on
     * resultData for RESULT_FAILED, so pass non-null data with that code.
     */
    public static void setNextResult(int resultCode, String message, Object resultData) {
        nextResultCode = Integer.valueOf(resultCode);
        nextMessage = message;
        nextResultData = resultData;
    }

    /** Test switch: value returned by isMusicEnabled() (default true). */
    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    /** Test switch: whether exit() answers onConfirmExit (default) or onCancelExit. */
    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    public static int getInitCount() {
        return initCount;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getCompanyName() {
        return companyName;
    }

    public static String getServiceTel() {
        return serviceTel;
    }

    public static int getBillingCount() {
        return billingCount;
    }

    /** The pay code CMGamePayment passed. */
    public static String getLastBillingIndex() {
        return lastBillingIndex;
    }

    /** The trade id CMGamePayment passed as order id. */
    public static String getLastCpParam() {
        return lastCpParam;
    }

    public static int getExitCount() {
        return exitCount;
    }
}
