/*
 * Runs startup work for a host Application and skips that work in secondary processes. The
 * constructor finds the current process name by pid through ActivityManager. It treats the process
 * as the main one when that name equals the package name or cannot be found. attachBaseContext
 * then, in the main process only, installs the crash handler, initializes MetaInfo and loads
 * GameConfig, logging how long each step took. onCreate does nothing.
 */
package com.selmelio.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * 应用程序上下文包装器，方便对外提供Application所有需要实现方法
 */
public class MainAppWrapper {

    static final String LOG_TAG = "MainAppContext";
    Application app;
    private boolean isMainProc;
    private long startTime;

    public MainAppWrapper(Application app) {
        this.app = app;
        String processName = getProcessName(app, android.os.Process.myPid());
        // A failed lookup counts as the main process, so initialization still runs rather than
        // being skipped.
        isMainProc = processName == null || app.getPackageName().equals(processName);
    }

    /**
     * Scans the running processes one by one and returns null when the list is null or no pid
     * matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if(runningApps == null) {
            return null;
        } else {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                if(procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }

            return null;
        }
    }

    /**
     * Logs the milliseconds since the last mark and then moves the mark to now, so each line gives
     * the length of the step just finished. For example, a start at 1000 and a call at 1040 logs
     * 40.
     */
    private void logTime(String flag){
        long now = System.currentTimeMillis();
        Log.i(LOG_TAG,"MainApplication "+flag + " " + (now-startTime));
        startTime = now;
    }

    public void attachBaseContext(Context base) {
        if(isMainProc) {
            Log.i(LOG_TAG, "MainApplication attachBaseContext begin");
            // Must be set before the first logTime call, or the first difference would be counted
            // from zero.
            startTime = System.currentTimeMillis();
            ApplicationHelper.initJavaCrashHandler(app);
            logTime("initJavaCrashHandler...");
            MetaInfo.init(app);
            logTime("MetaInfo init...");
            GameConfig.init(base);
            logTime("init GameConfig");
        }
    }

    public void onCreate() {
        // 其他onCreate自行实现
    }

}
