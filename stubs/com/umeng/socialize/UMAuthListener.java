// Stand-in for the Umeng share SDK sign-in listener (not rebuilt). The stand-in calls it
// synchronously on the caller's thread: onStart, then onComplete or onError.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    /** action value for doOauthVerify. */
    int ACTION_AUTHORIZE = 0;
    /** action value for deleteOauth. */
    int ACTION_DELETE = 1;
    /** action value for getPlatformInfo. */
    int ACTION_GETINFO = 2;

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
