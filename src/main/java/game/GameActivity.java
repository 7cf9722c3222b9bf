package game;

import android.content.Intent;
import android.os.Bundle;

import com.selmelio.android.HeContext;

import org.cocos2dx.lib.Cocos2dxActivity;

import brirelin.UMLoginUtil;

/**
 * The game's launcher activity: hands itself to HeContext and the Umeng login helper, and forwards
 * the lifecycle calls that GameApplication and the SDKs wait for.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeContext.initialize(this);
        UMLoginUtil.initUMLoginUtil(this);
    }

    @Override
    protected void onResume() {
        // Assumes the application is a GameApplication; any other class throws ClassCastException.
        super.onResume();
        ((GameApplication) getApplication()).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GameApplication) getApplication()).onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, results from the platforms' login screens never reach
        // UMLoginUtil.
        UMLoginUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // HeContext is told first, while the activity is not yet destroyed.
        HeContext.onDestroy();
        super.onDestroy();
    }
}
