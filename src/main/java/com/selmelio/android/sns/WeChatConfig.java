package com.selmelio.android.sns;

import com.selmelio.android.GameConfig;
import com.selmelio.android.platform.PlatformType;

import org.json.JSONObject;

/**
 * WeChat app ids per platform, read from the "wechat" object of config.json:
 * {"wechat": {"he": {"share_app_id": "...", "payment_app_id": "..."}}}.
 */
public class WeChatConfig {

    /**
     * Missing keys come through optString as empty ids, never null.
     */
    public static class WeChatAccount {
        private final String shareAppId;
        private final String paymentAppId;

        public WeChatAccount(String shareAppId, String paymentAppId) {
            this.shareAppId = shareAppId;
            this.paymentAppId = paymentAppId;
        }

        public String getShareAppId() {
            return shareAppId;
        }

        public String getPaymentAppId() {
            return paymentAppId;
        }
    }

    /**
     * Null when config.json was not read or holds no account for the platform.
     */
    public static WeChatAccount getWeChatAccountByPlatform(PlatformType platformType) {
        GameConfig gameConfig = GameConfig.getInstance();
        // Each level may be absent, and any missing level ends in null rather than an exception.
        JSONObject accounts = gameConfig == null || gameConfig.getConfig() == null ? null
                : gameConfig.getConfig().optJSONObject("wechat");
        // The key is the platform's getPfName(), such as "he" in the sample above.
        JSONObject account = accounts == null ? null : accounts.optJSONObject(platformType.getPfName());
        if (account == null) {
            return null;
        }
        return new WeChatAccount(account.optString("share_app_id"), account.optString("payment_app_id"));
    }
}
