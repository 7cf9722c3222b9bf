/*
 * At application start, runs MainApplication's setup and then configures the Umeng SDK. It sets
 * platform keys and analytics options, and finally creates the Gsp DC analytics environment.
 * onResume and onPause forward to MobclickAgent. Application has no such lifecycle callbacks, so
 * an Activity has to call them.
 */
package game;

import android.util.Log;

import com.selmelio.android.GameConfig;
import com.selmelio.android.HeContext;
import com.selmelio.android.MainApplication;
import com.selmelio.gsp.android.BasicEnvironment;
import com.selmelio.gsp.android.dc.model.DcServerNode;
import com.selmelio.gsp.android.exception.GspException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class GameApplication extends MainApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", HeContext.getPlatformType().getPfName(), UMConfigure.DEVICE_TYPE_PHONE, null);
        //微信环境设置
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        //QQ环境设置
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //友盟统计
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Gsp DC analytics, keyed by config.json's dc_unique_key.
        try {
            // If creation fails, the error is only logged and the app continues without this
            // environment.
            BasicEnvironment.create(this, DcServerNode.CN, GameConfig.getInstance().getDcUniqeKey(),
                    HeContext.getPlatformType().getPfName(), null);
        } catch (GspException e) {
            Log.e("GameApplication", "unable to create the Gsp environment", e);
        }
    }

    public void onResume() {
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        MobclickAgent.onPause(this);
    }
}
