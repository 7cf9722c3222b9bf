// Stand-in for the China Mobile MM billing SDK listener (not rebuilt): declares only the callbacks
// the project's IAPPayment implements; the stand-in Purchase calls onInitFinish and onBillingFinish.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

    void onInitFinish(String statusCode);

    void onBillingFinish(String statusCode, HashMap<String, Object> result);

    void onQueryFinish(String statusCode, HashMap<String, Object> result);

    void onUnsubscribeFinish(String statusCode);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();
}
