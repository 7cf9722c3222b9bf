/*
 * Callback interface that receives share results, each tagged with a platform code.
 */
package brirelin;

public interface ShareCallBack {
    void onSuccess(int mediaType);

    void onFailed(String message, int mediaType);

    void onCancel();
}
