/*
 * Application subclass that hands startup to a MainAppWrapper, creating it in attachBaseContext
 * and forwarding onCreate to it.
 */
package com.selmelio.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MainApplication extends Application {

    private static final String LOG_TAG = "MainApplication";

    private MainAppWrapper appWrapper;

    @Override
    protected void attachBaseContext(Context base) {
        // Calling super first attaches the base context, which the wrapper needs for
        // getPackageName and getSystemService.
        super.attachBaseContext(base);
        // 带进程判断
        appWrapper = new MainAppWrapper(this);
        appWrapper.attachBaseContext(base);
        Log.i(LOG_TAG,"MainApplication super.attachBaseContext init...");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appWrapper.onCreate();
        Log.i(LOG_TAG,"MainApplication super.onCreate init...");
    }

}
