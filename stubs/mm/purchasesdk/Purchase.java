// Stand-in for the China Mobile MM billing SDK (not rebuilt): answers unpaid unless a test sets paid
// with Purchase.setNextResult(...). Callbacks are delivered synchronously on the calling thread.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

    /** Init code the project's IAPPayment.onInitFinish treats as a finished init. */
    public static final String INIT_OK = "1010000";

    /** Codes IAPPayment.onBillingFinish treats as paid. */
    public static final String BILL_OK = "1030000";
    public static final String BILL_OK_ALT = "1020000";
    public static final String BILL_OK_ALREADY = "1090003";

    /**
     * Default answer: a plain numeric code outside the three paid codes, so IAPPayment reports
     * onError(NOT_PAID as int, NOT_PAID). Chosen by this stand-in, not taken from the SDK.
     */
    public static final String NOT_PAID = "1030001";

    /** Key IAPPayment reads from the billing result map. */
    public static final String KEY_TRADE_ID = "TradeID";

    private static Purchase instance;

    // test switch: one-shot, consumed by the next order(); null means answer NOT_PAID
    private static String nextResult;
    private static String nextTradeId;

    // what the project's code asked for
    private static String appId;
    private static String appKey;
    private static int initCount;
    private static int orderCount;
    private static String lastPayCode;
    private static String lastExtra;

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String id, String key) {
        appId = id;
        appKey = key;
    }

    /** Reports INIT_OK to the listener on the calling thread. */
    public void init(Context context, OnPurchaseListener listener) {
        initCount++;
        listener.onInitFinish(INIT_OK);
    }

    /**
     * Records the request and reports the result to the listener on the calling thread: NOT_PAID
     * unless a test called setNextResult. The result map always holds KEY_TRADE_ID.
     */
    public void order(Context context, String payCode, int quantity, String extra,
            boolean needPaycode, OnPurchaseListener listener) {
        orderCount++;
        lastPayCode = payCode;
        lastExtra = extra;

        String code = nextResult != null ? nextResult : NOT_PAID;
        String tradeId = nextTradeId != null ? nextTradeId : "STUBTRADE" + orderCount;
        nextResult = null;
        nextTradeId = null;

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put(KEY_TRADE_ID, tradeId);
        listener.onBillingFinish(code, result);
    }

    /** Test switch: status code for the next order() only, e.g. BILL_OK to answer paid. */
    public static void setNextResult(String statusCode) {
        setNextResult(statusCode, null);
    }

    /** Test switch: status code and TradeID for the next order() only. */
    public static void setNextResult(String statusCode, String tradeId) {
        nextResult = statusCode;
        nextTradeId = tradeId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getInitCount() {
        return initCount;
    }

    public static int getOrderCount() {
        return orderCount;
    }

    public static String getLastPayCode() {
        return lastPayCode;
    }

    public static String getLastExtra() {
        return lastExtra;
    }
}
