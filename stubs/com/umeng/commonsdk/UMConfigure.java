// Stand-in for the Umeng common SDK configuration entry (not rebuilt): it only records what
// the app passed in; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    /** Device type code the app passes to init for phones. */
    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context context;
    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static String pushSecret;
    private static boolean initialized;
    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.context = context;
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
        UMConfigure.initialized = true;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    // ---- Read-back for runs and tests ----

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String getChannel() {
        return channel;
    }

    public static synchronized int getDeviceType() {
        return deviceType;
    }

    public static synchronized String getPushSecret() {
        return pushSecret;
    }

    public static synchronized boolean isLogEnabled() {
        return logEnabled;
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        context = null;
        appKey = null;
        channel = null;
        deviceType = 0;
        pushSecret = null;
        initialized = false;
        logEnabled = false;
    }
}
