// Stand-in for the Umeng share SDK share request (not rebuilt): share() succeeds only for a
// platform that has an account registered through UMShareAPI.registerAccount and reports an
// error otherwise. The listener is called synchronously on the calling thread. The last
// request shared is kept for tests (getLastShare).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static ShareAction lastShare;

    private SHARE_MEDIA platform;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.media = min;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /**
     * Records this request as the last share, then calls the listener (if any): onStart, then
     * onResult when the platform has a registered account, else onError. A request without a
     * platform or without media also gets onError.
     */
    public void share() {
        synchronized (ShareAction.class) {
            lastShare = this;
        }
        UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (platform == null) {
            listener.onError(null, new IllegalStateException("Umeng stand-in: no platform set"));
        } else if (media == null) {
            listener.onError(platform, new IllegalStateException("Umeng stand-in: no media to share"));
        } else if (UMShareAPI.hasAccount(platform)) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, UMShareAPI.notRegistered(platform));
        }
    }

    // ---- Read-back for runs and tests ----

    /** The UMWeb, UMImage or UMMin given to withMedia, or null. */
    public Object getMedia() {
        return media;
    }

    /** The last ShareAction whose share() ran, or null. */
    public static synchronized ShareAction getLastShare() {
        return lastShare;
    }
}
