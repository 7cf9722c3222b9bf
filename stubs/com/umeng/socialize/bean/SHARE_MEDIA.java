// Stand-in for the Umeng share SDK platform enum (not rebuilt): only the platforms the
// project's code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
