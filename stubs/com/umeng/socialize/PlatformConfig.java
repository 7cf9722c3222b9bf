// Stand-in for the Umeng share SDK platform keys (not rebuilt): it only records the app ids
// and secrets it is given; they play no part in sign-in or share.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinAppId;
    private static String weixinAppSecret;
    private static String qqZoneAppId;
    private static String qqZoneAppKey;

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        qqZoneAppId = appId;
        qqZoneAppKey = appKey;
    }

    // ---- Read-back for runs and tests ----

    public static synchronized String getWeixinAppId() {
        return weixinAppId;
    }

    public static synchronized String getWeixinAppSecret() {
        return weixinAppSecret;
    }

    public static synchronized String getQQZoneAppId() {
        return qqZoneAppId;
    }

    public static synchronized String getQQZoneAppKey() {
        return qqZoneAppKey;
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        weixinAppId = null;
        weixinAppSecret = null;
        qqZoneAppId = null;
        qqZoneAppKey = null;
    }
}
