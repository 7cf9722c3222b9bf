// Stand-in for the Umeng share SDK Weixin callback screen (not rebuilt): a plain Activity
// with no behaviour of its own.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
