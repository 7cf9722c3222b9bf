/*
 * Runs third-party login and sharing through the Umeng social SDK, keeping all of its state in
 * static fields. initUMLoginUtil must run first, because it stores the Activity, the UMShareAPI
 * and a UMShareUtil that later calls dereference without null checks. A login posts an OAuth
 * request through HeContext.runOnUiThread. authListener then picks the token and user id out of
 * the reply and asks for the profile, and platformInfoListener turns that profile into one
 * LoginCallBack.onSuccess. share builds a ShareAction from a content-type code and reports through
 * shareListener. Every callback to the caller is posted through HeContext.runOnGLThread.
 */
package brirelin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selmelio.android.HeContext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

public class UMLoginUtil {
    private static UMLoginUtil instance;
    /**
     * This is the Activity passed to every SDK call. Only initUMLoginUtil sets it.
     */
    private static Activity mContext;
    private static UMShareAPI mShareAPI = null;
    /**
     * authListener sets this from the OAuth reply, and the handle*Info methods read it in the
     * second stage. It keeps its old value whenever a reply lacks the expected key, so it can
     * survive from an earlier login.
     */
    private static String access_token = "";//access_token
    /**
     * For QQ this is filled here, but handleQQInfo reports its own local value instead.
     */
    private static String openId = ""; //openId
    /**
     * This holds the callback of the most recent login call. A second login started before the
     * first finishes replaces it, so the listeners report both outcomes to the newer callback.
     */
    private static LoginCallBack loginCallBack;
    /**
     * This holds the callback of the most recent share call, and a newer share replaces it in the
     * same way.
     */
    private static ShareCallBack shareCallBack;
    private static UMShareUtil shareUtil = null;

    /**
     * Call this with the game Activity before any other method here. Calling it again replaces the
     * Activity, API and share helper for all later calls.
     */
    public static void initUMLoginUtil(Activity context) {
        Log.d("game", "shareMediaType==aaaaaaaaaaaaaaaaaaaaaaaaa");
        mContext = context;
        mShareAPI = UMShareAPI.get(context);
        shareUtil = new UMShareUtil(mContext);
    }

    /**
     * Asks the SDK whether the WEIXIN client is installed on the device.
     */
    public boolean checkWXInstalled() {
        return mShareAPI.isInstall(mContext, SHARE_MEDIA.WEIXIN);
    }

    /**
     * 登录相关
     **/
    public static void login(final int shareMediaType, final LoginCallBack callBack) {
        // The callback is stored inside the posted runnable, so it changes only when the auth
        // request is actually started.
        HeContext.runOnUiThread(new Runnable() {
            public void run() {
                loginCallBack = callBack;

                Log.d("game", "shareMediaType==" + shareMediaType);
                SHARE_MEDIA shareMedia = getShareMedia(shareMediaType);

                /**这里需要授权判断**/
                Log.d("game", "shareMediaType==111111111111111111");
                // The SDK reports the outcome of this request to authListener, not to the callback
                // directly.
                mShareAPI.doOauthVerify(mContext, shareMedia, authListener);
            }
        });
    }

    /**
     * Clears the SDK's stored authorization for the platform. The listener is null, so nothing
     * here learns whether it worked.
     */
    public static void deleteAuth(int shareMediaType) {
        SHARE_MEDIA shareMedia = getShareMedia(shareMediaType);
        mShareAPI.deleteOauth(mContext, shareMedia, null);
    }

    /**
     * This is the first login stage: it collects the token and id and then starts the profile
     * request.
     */
    static UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("game", "authListener==22222222222222");
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("game", "onComplete in here");
            try {
                Log.d("game", "authListener==33333333333333");

                // Key names differ by platform: WEIXIN and QQ use access_token/openid, while SINA
                // uses accessToken/uid. Any other platform, such as QZONE (code 4), leaves both
                // fields unchanged.
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        if (key.equals("access_token"))
                            access_token = data.get(key);
                        if (key.equals("openid"))
                            openId = data.get(key);
                    } else if (platform == SHARE_MEDIA.SINA) {
                        if (key.equals("accessToken"))
                            access_token = data.get(key);
                        if (key.equals("uid"))
                            openId = data.get(key);
                    } else if (platform == SHARE_MEDIA.QQ) {
                        if (key.equals("access_token"))
                            access_token = data.get(key);
                        if (key.equals("openid"))
                            openId = data.get(key);
                    }
                }
                Log.d("game", "authListener==4444444444444444");
                // The profile reply goes to platformInfoListener. If anything in this block
                // throws, the trace is printed and no LoginCallBack method runs for this login.
                mShareAPI.getPlatformInfo(mContext, platform, platformInfoListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(final SHARE_MEDIA platform, int action, Throwable t) {
            System.out.println("授权失败");
            Log.d("game", "授权失败");
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (loginCallBack != null) {
                        // The platform is mapped back to the caller's code, so SINA becomes 5 and
                        // an unlisted platform becomes 0.
                        loginCallBack.onFailed("授权失败", getShareMedia(platform));
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            System.out.println("授权取消");
            Log.d("game", "授权取消");
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (loginCallBack != null) {
                        loginCallBack.onCancel();
                    }
                }
            });
        }
    };

    /**
     * This is the second login stage: it turns the profile map into the success callback.
     */
    static UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("game", "authListener==555555555555555");
            //获取用户信息开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("game", "authListener==666666666666666=======" + platform);
            // Only QQ, SINA and WEIXIN produce a success callback. Any other platform completes
            // with no callback at all.
            switch (platform) {
                case QQ:
                    handleQQInfo(data);
                    break;
                case SINA:
                    handleSinaInfo(data);
                    break;
                case WEIXIN:
                    handleWeixinInfo(data);
                    break;
            }

        }

        @Override
        public void onError(final SHARE_MEDIA platform, int action, Throwable t) {
            t.printStackTrace();
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (loginCallBack != null) {
                        loginCallBack.onFailed("授权失败", getShareMedia(platform));
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (loginCallBack != null) {
                        loginCallBack.onCancel();
                    }
                }
            });
        }
    };


    /**
     * Hands a login's result back on the game's GL thread, as the failure and cancel paths do. It
     * throws there if login() has not set loginCallBack.
     */
    private static void onLoginSuccess(final String openId, final String nickName, final String avatar,
                                       final String accessToken, final int mediaType) {
        HeContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                loginCallBack.onSuccess(openId, nickName, avatar, accessToken, mediaType);
            }
        });
    }

    /**
     * Reads screen_name, profile_image_url and openid, and any missing key stays "". It reports
     * code 1 with the token saved by authListener. The JSON it returns is ignored by the switch in
     * platformInfoListener.
     */
    private static String handleQQInfo(Map<String, String> data) {
        String json = null;
        if (data != null) {
            String nickName = "";
            String avatar = "";
            String openId = "";

            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (key.equals("screen_name"))
                    nickName = data.get(key).toString();
                if (key.equals("profile_image_url"))
                    avatar = data.get(key).toString();
                if (key.equals("openid"))
                    openId = data.get(key).toString();
            }
            // Code 1 matches getShareMedia(SHARE_MEDIA.QQ). The callback is posted before the JSON
            // is built.
            onLoginSuccess(openId, nickName, avatar, access_token, 1);
            Log.d("game", "umeng:openId==" + openId + "===name==" + nickName + "==avatar==" + avatar);
            // The JSON is built by plain concatenation. For example, openId "o1", name "n", avatar
            // "a" and token "t" give {"openId":"o1","name":"n","avatar":"a","access_token":"t"}.
            json = "{\"openId\":\"" + openId + "\",\"name\":\"" + nickName + "\",\"avatar\":\"" + avatar + "\",\"access_token\":\"" + access_token + "\"}";
        }
        return json;
    }

    // Sina and Weixin store the user id in the shared openId field
    private static String handleSinaInfo(Map<String, String> data) {
        // Reads name, avatar_hd and id, and reports code 5. If id is absent, openId keeps the uid
        // stored by authListener.
        String json = null;
        if (data != null) {
            String nickName = "";
            String avatar = "";

            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (key.equals("name"))
                    nickName = data.get(key).toString();
                if (key.equals("avatar_hd"))
                    avatar = data.get(key).toString();
                if (key.equals("id"))
                    openId = data.get(key).toString();
            }
            onLoginSuccess(openId, nickName, avatar, access_token, 5);
            Log.d("game", "umeng:openId==" + openId + "===name==" + nickName + "==avatar==" + avatar);
            json = "{\"openId\":\"" + openId + "\",\"name\":\"" + nickName + "\",\"avatar\":\"" + avatar + "\",\"access_token\":\"" + access_token + "\"}";
        }
        return json;
    }

    /**
     * Reads screen_name, profile_image_url and unionid, and reports code 2. If unionid is absent,
     * openId keeps the openid stored by authListener.
     */
    private static String handleWeixinInfo(Map<String, String> data) {
        String json = null;
        if (data != null) {
            String nickName = "";
            String avatar = "";

            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (key.equals("screen_name"))
                    nickName = data.get(key).toString();
                if (key.equals("profile_image_url"))
                    avatar = data.get(key).toString();
                if (key.equals("unionid"))
                    openId = data.get(key).toString();

            }
            onLoginSuccess(openId, nickName, avatar, access_token, 2);
            Log.d("game", "umeng:openId==" + openId + "===name==" + nickName + "==avatar==" + avatar);
            json = "{\"openId\":\"" + openId + "\",\"name\":\"" + nickName + "\",\"avatar\":\"" + avatar + "\",\"access_token\":\"" + access_token + "\"}";
        }
        return json;
    }

    /**
     * 分享相关
     **/
    public static void share(final int type, final int platformType, final String title, final String desc, final String imageUrl, final String shareUrl, final ShareCallBack callBack) throws InterruptedException {
        Log.d("game", "share  Thread start 11111111111");
        // The share is built on the runnable posted here, and shareCallBack is replaced at that
        // point, not when share() is called.
        HeContext.runOnUiThread(new Runnable() {

            public void run() {
                shareCallBack = callBack;
                Log.d("game", "share  Thread start 2222222222222222");
                try {
                    ShareAction shareAction = null;
                    SHARE_MEDIA shareMedia = getShareMedia(platformType);
                    // Type 0 is a web page with a thumbnail, 1 a link without an image, 2 an image
                    // by URL, 3 a local file copied to DCIM, and 4 an image read from app-private
                    // storage. Any other type leaves shareAction null, so nothing is shared and no
                    // callback fires.
                    switch (type) {
                        case 0://web
                            // The builders return null on failure. The chained setPlatform then
                            // throws, and the catch below ends the share with no callback.
                            shareAction = shareUtil.shareWeb(title, desc, imageUrl, shareUrl).setPlatform(shareMedia).setCallback(shareListener);
                            break;
                        case 1://link
                            shareAction = shareUtil.shareLink(title, desc, shareUrl).setPlatform(shareMedia).setCallback(shareListener);
                            break;
                        case 2://image URL
                            shareAction = shareUtil.shareImage(title, desc, imageUrl).setPlatform(shareMedia).setCallback(shareListener);
                            break;
                        case 3://image file
                            shareAction = shareUtil.shareFileImage(title, desc, imageUrl).setPlatform(shareMedia).setCallback(shareListener);
                            break;
                        case 4://bitmap
                            shareAction = shareUtil.shareBitMapImage(title, desc, imageUrl).setPlatform(shareMedia).setCallback(shareListener);
                            break;
                    }
                    Log.d("game", "share  Thread start 33333333333333");
                    Log.d("game", "share  Thread start 444444444444444");
                    if (shareAction != null) {
                        Log.d("game", "share  Thread start 55555555555555555");
                        shareAction.share();
                    }
                    Log.d("game", "share  Thread start 6666666666666666");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 回调
     **/
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Activity must forward its onActivityResult here so the SDK receives results of the
        // activities it started. Before initUMLoginUtil, this only logs.
        if (mShareAPI == null) {
            Log.d("game", "onActivityResult  is null ");
        } else {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each outcome is posted to the GL thread and is skipped when no share callback has been
     * stored.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        /**
         * @desc 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("game", "UMShareListener onStart");
        }

        /**
         * @desc 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(final SHARE_MEDIA platform) {
            Log.d("game", "UMShareListener onResult");
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCallBack != null) {
                        // The platform is mapped back to the caller's code, so WEIXIN_CIRCLE
                        // becomes 3.
                        shareCallBack.onSuccess(getShareMedia(platform));
                    }
                }
            });
        }

        /**
         * @desc 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(final SHARE_MEDIA platform, final Throwable t) {
            Log.d("game", "UMShareListener onError");
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCallBack != null) {
                        // The message is t.toString(), which is the exception class name plus its
                        // message.
                        shareCallBack.onFailed(t.toString(), getShareMedia(platform));
                    }
                }
            });
        }

        /**
         * @desc 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(final SHARE_MEDIA platform) {
            Log.d("game", "UMShareListener onCancel");
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCallBack != null) {
                        shareCallBack.onCancel();
                    }
                }
            });
        }
    };

    public static SHARE_MEDIA getShareMedia(int shareMediaType) {
        // Any unknown code, including 0, falls back to WEIXIN. Example: 7 gives WEIXIN.
        return shareMediaType == 1 ? SHARE_MEDIA.QQ : shareMediaType == 2 ? SHARE_MEDIA.WEIXIN : shareMediaType == 3 ? SHARE_MEDIA.WEIXIN_CIRCLE : shareMediaType == 4 ? SHARE_MEDIA.QZONE : shareMediaType == 5 ? SHARE_MEDIA.SINA : SHARE_MEDIA.WEIXIN;
    }

    /**
     * This is the inverse of the overload above for codes 1 to 5, so QQ gives 1 and 1 gives QQ
     * again. Any other platform gives 0, which the overload above turns into WEIXIN.
     */
    public static int getShareMedia(SHARE_MEDIA shareMediaType) {
        return shareMediaType == SHARE_MEDIA.QQ ? 1 : shareMediaType == SHARE_MEDIA.WEIXIN ? 2 : shareMediaType == SHARE_MEDIA.WEIXIN_CIRCLE ? 3 : shareMediaType == SHARE_MEDIA.QZONE ? 4 : shareMediaType == SHARE_MEDIA.SINA ? 5 : 0;
    }
}
