// Stand-in for the Umeng share SDK platform keys (not rebuilt): it accepts the app ids and
// secrets it is given; they play no part in sign-in or share.
package com.umeng.socialize;

public class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
