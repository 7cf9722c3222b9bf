/*
 * Callback interface that receives login results, each tagged with a platform code.
 */
package brirelin;

public interface LoginCallBack {
    void onSuccess(String openId,String nickName,String avatar,String accessToken,int mediaType);

    void onFailed(String message, int mediaType);

    void onCancel();
}
