// Stand-in for the Umeng share SDK entry point (not rebuilt): a platform counts as installed
// and signed in only after a run or test registers an account on it with registerAccount;
// sign-in calls then echo the registered data, and anything else reports an error.
// Listeners are called synchronously on the calling thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /** Registered accounts: [0] is the auth data, [1] the profile data (either may be null). */
    private static final Map<SHARE_MEDIA, Map<String, String>[]> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final Set<SHARE_MEDIA> signedIn = EnumSet.noneOf(SHARE_MEDIA.class);

    private static int lastRequestCode;

    private UMShareAPI() {
    }

    /** Every context gets the same instance; all state is process-wide. */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return hasAccount(platform);
    }

    /**
     * onStart, then onComplete(platform, ACTION_AUTHORIZE, copy of the registered auth data) and
     * the platform counts as signed in; onError when no account is registered.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data;
        boolean registered;
        synchronized (UMShareAPI.class) {
            Map<String, String>[] account = platform == null ? null : accounts.get(platform);
            registered = account != null;
            data = registered ? copy(account[0]) : null;
            if (registered) {
                signedIn.add(platform);
            }
        }
        deliver(listener, platform, UMAuthListener.ACTION_AUTHORIZE, registered, data);
    }

    /**
     * onStart, then onComplete(platform, ACTION_GETINFO, copy of the registered profile data);
     * onError when no account is registered. Sign-in state is left as it is.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data;
        boolean registered;
        synchronized (UMShareAPI.class) {
            Map<String, String>[] account = platform == null ? null : accounts.get(platform);
            registered = account != null;
            data = registered ? copy(account[1]) : null;
        }
        deliver(listener, platform, UMAuthListener.ACTION_GETINFO, registered, data);
    }

    /**
     * Signs the platform out (the account stays registered) and answers onComplete(platform,
     * ACTION_DELETE, empty map); onError when no account is registered. listener may be null.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        boolean registered;
        synchronized (UMShareAPI.class) {
            registered = platform != null && accounts.containsKey(platform);
            if (registered) {
                signedIn.remove(platform);
            }
        }
        deliver(listener, platform, UMAuthListener.ACTION_DELETE, registered, new HashMap<String, String>());
    }

    /** Only the request code is recorded; see getLastRequestCode. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (UMShareAPI.class) {
            lastRequestCode = requestCode;
        }
    }

    private static void deliver(UMAuthListener listener, SHARE_MEDIA platform, int action, boolean registered, Map<String, String> data) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (registered) {
            listener.onComplete(platform, action, data);
        } else {
            listener.onError(platform, action, notRegistered(platform));
        }
    }

    static IllegalStateException notRegistered(SHARE_MEDIA platform) {
        return new IllegalStateException("Umeng stand-in: no account registered for " + platform);
    }

    /** A fresh copy each time, so callers cannot change what was registered; null stays null. */
    private static Map<String, String> copy(Map<String, String> data) {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    static synchronized boolean hasAccount(SHARE_MEDIA platform) {
        return platform != null && accounts.containsKey(platform);
    }

    // ---- Registration and read-back, for runs and tests only ----

    /**
     * Makes platform installed and signed in. authData is what doOauthVerify echoes, profileData
     * what getPlatformInfo echoes (both copied; a null map is echoed as null). Registering again
     * replaces the account. Each platform is separate: WEIXIN does not cover WEIXIN_CIRCLE.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void registerAccount(SHARE_MEDIA platform, Map<String, String> authData, Map<String, String> profileData) {
        if (platform == null) {
            throw new NullPointerException("platform");
        }
        accounts.put(platform, new Map[] {copy(authData), copy(profileData)});
        signedIn.add(platform);
    }

    /** Forgets every registered account and sign-in. */
    public static synchronized void clearAccounts() {
        accounts.clear();
        signedIn.clear();
    }

    /** True after registerAccount or doOauthVerify, false after deleteOauth. */
    public static synchronized boolean isSignedIn(SHARE_MEDIA platform) {
        return platform != null && signedIn.contains(platform);
    }

    public static synchronized int getLastRequestCode() {
        return lastRequestCode;
    }
}
