// Stand-in for the China Unicom billing SDK (not rebuilt): answers unpaid (result code 2) unless a
// test sets paid with Utils.setNextResult(...). Callbacks are delivered synchronously on the calling
// thread.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

    /** Result codes as UniPayment reads them: 1 paid, 2 failed, 3 cancelled. */
    public static final int RESULT_PAID = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_CANCELLED = 3;

    /** cpCode and payType of the default not-paid answer, chosen by this stand-in. */
    public static final int NOT_PAID_CP_CODE = 0;
    public static final String NOT_PAID_TYPE = "not paid";

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int resultCode, int cpCode, String payType);
    }

    private static Utils instance;

    // test switch: one-shot, consumed by the next pay(); null means answer RESULT_FAILED
    private static Integer nextResultCode;
    private static int nextCpCode;
    private static String nextPayType;

    // what the project's code asked for
    private static int initCount;
    private static int payCount;
    private static String lastPayCode;

    private boolean init;

    public static synchronized Utils getInstances() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Marks the SDK initialised and keeps the listener; nothing is reported to it, since the
     * project's init listener only logs.
     */
    public void initSDK(Context context, UnipayPayResultListener listener) {
        initCount++;
        init = true;
    }

    /**
     * Records the pay code and reports to the listener on the calling thread: RESULT_FAILED with
     * NOT_PAID_CP_CODE and NOT_PAID_TYPE unless a test called setNextResult.
     */
    public void pay(Context context, String paycode, UnipayPayResultListener listener) {
        payCount++;
        lastPayCode = paycode;

        int resultCode = RESULT_FAILED;
        int cpCode = NOT_PAID_CP_CODE;
        String payType = NOT_PAID_TYPE;
        if (nextResultCode != null) {
            resultCode = nextResultCode.intValue();
            cpCode = nextCpCode;
            payType = nextPayType;
        }
        nextResultCode = null;

        listener.PayResult(paycode, resultCode, cpCode, payType);
    }

    /** Test switch: result code for the next pay() only, e.g. RESULT_PAID. */
    public static void setNextResult(int resultCode) {
        setNextResult(resultCode, NOT_PAID_CP_CODE, NOT_PAID_TYPE);
    }

    /** Test switch: full answer for the next pay() only. */
    public static void setNextResult(int resultCode, int cpCode, String payType) {
        nextResultCode = Integer.valueOf(resultCode);
        nextCpCode = cpCode;
        nextPayType = payType;
    }

    public static int getInitCount() {
        return initCount;
    }

    public static int getPayCount() {
        return payCount;
    }

    /** The pay code as passed to pay(), i.e. after UniPayment cut it to its last three characters. */
    public static String getLastPayCode() {
        return lastPayCode;
    }
}
