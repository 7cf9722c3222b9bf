/*
 * Lists the distribution channels the app can be built for, each tied to a short channel name.
 * platformTypeOf maps a name to its constant without regard to case, and the static checks group
 * the channel that HeContext currently reports into families. Each constant also caches the WeChat
 * account that WeChatConfig gives for it. Enum constants are process-wide singletons, so that
 * cache and any value set through setWeChatAccount are seen by every caller.
 */
package com.selmelio.android.platform;

import com.selmelio.android.HeContext;
import com.selmelio.android.sns.WeChatConfig;

public enum PlatformType {

    QQ("yingyongbao"),

    YYB_CENTER("yybcenter"),

    YYB_MARKET("yybmarket"),

    YYB_JINSHAN("yybjinshan"),

    // 应用宝-浏览器
    YYB_BROWSER("yybbrowser"),

    // 应用宝-QQ空间
    YYB_ZONE("yybzone"),

    YYB_VIDEO("yybvideo"),

    YYB_NEWS("yybnews"),

    YYB_QQ("yybqq"),

    YYB_PC("yybpc"),

    YYB_CORE("yybcore"),

    YYB_SHOP("yybshop"),

    YYB_TMS_CENTER("yybtmscenter"),

    YYB_TMS_SHOP("yybtmsshop"),

    MI("mi"),

    DUOKU("duoku"),

    WANDOUJIA("wandoujia"),

    HE("he"),

    MOBILE_MM("mobilemm"),

    SPRING_MM("springmm"),

    ANDROID_MM("androidmm"),

    QIHOO360("360"),

    CT_189STORE("189store"),

    CMGAME("cmgame"),

    BAIDUAPP("baiduapp"),

    MIPAD("mipad"),

    BAIDU_91("91"),

    HAO_123("hao123"),

    BAIDU_TIEBA("tieba"),

    JINLI_PRE("jinli_pre"),

    HUAWEI_PRE("huawei_pre"),

    HUAWEI("huawei"),

    ZX_PRE("zte_pre"),

    COOLPAD_PRE("coolpad_pre"),

    LENOVO_PRE("lenovo_pre"),

    DOOV_PRE("doov_pre"),

    MITALK("mitalk"),

    CUCCWO("cuccwo"),

    SJ("sj"),

    VIVO("vivo"),

    JJ("jj"),

    AN_ZHI("anzhi"),

    DK("dk"),
    ZTE_MINI_PRE("zte_mini_pre"),

    ASUS_PRE("asus_pre")
    ;

    private String pfName;

    private WeChatConfig.WeChatAccount weChatAccount;

    PlatformType(String pfName) {
        this.pfName = pfName;
    }

    public boolean matchPfName(String pf) {
        return pfName.equalsIgnoreCase(pf);
    }

    public WeChatConfig.WeChatAccount getWeChatAccount() {
        // Only a non-null lookup result is cached; a null result is looked up again on the next
        // call.
        if (weChatAccount == null) {
            weChatAccount = WeChatConfig.getWeChatAccountByPlatform(this);
        }
        return weChatAccount;
    }

    public void setWeChatAccount(WeChatConfig.WeChatAccount weChatAccount) {
        this.weChatAccount = weChatAccount;
    }

    public String getPfName() {
        return pfName;
    }

    /**
     * Returns null when no WeChat account is known for this channel.
     */
    public String getWXShareAppId() {
        return getWeChatAccount() != null ? getWeChatAccount().getShareAppId() : null;
    }

    public String getWXPaymentAppId() {
        return getWeChatAccount() != null ? getWeChatAccount().getPaymentAppId() : null;
    }

    public static PlatformType platformTypeOf(String pf) {
        // Scans in declaration order and returns the first match; a null or unknown name matches
        // nothing and falls back to HE.
        for (PlatformType platformType : PlatformType.values()) {
            if (platformType.matchPfName(pf)) {
                return platformType;
            }
        }

        return HE;
    }

    public static boolean isQQPlatform() {

        PlatformType type = HeContext.getPlatformType();
        // True for QQ and every YYB_ constant; a new YYB channel must be added here too.
        return type == YYB_VIDEO
                || type == YYB_NEWS
                || type == YYB_CENTER
                || type == YYB_MARKET
                || type == YYB_JINSHAN
                || type == YYB_BROWSER
                || type == YYB_ZONE
                || type == YYB_QQ
                || type == QQ
                || type == YYB_PC
                || type == YYB_CORE
                || type == YYB_SHOP
                || type == YYB_TMS_CENTER
                || type == YYB_TMS_SHOP;
    }

    public static boolean isBaiduPlatform() {
        PlatformType type = HeContext.getPlatformType();
        // Checked by HeOrder.parseGoodsMeta to decide whether the dk pay codes are read.
        return type == DUOKU || type == BAIDUAPP || type == BAIDU_91 || type == HAO_123 || type == BAIDU_TIEBA;
    }
}
