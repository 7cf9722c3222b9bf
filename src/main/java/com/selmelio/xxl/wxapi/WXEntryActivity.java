/*
 * Reuses Umeng's WXCallbackActivity unchanged under this package's wxapi path.
 */
package com.selmelio.xxl.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
