// Stand-in for the Umeng analytics agent (not rebuilt): it only records the settings and the
// resume/pause calls it is given; nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Scenario the app declares to analytics. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static Context scenarioContext;
    private static EScenarioType scenarioType;
    private static Boolean activityDurationTrack;
    private static Boolean catchUncaughtExceptions;
    private static int resumeCount;
    private static int pauseCount;
    private static Context lastResumed;
    private static Context lastPaused;

    private MobclickAgent() {
    }

    public static synchronized void setScenarioType(Context context, EScenarioType type) {
        scenarioContext = context;
        scenarioType = type;
    }

    public static synchronized void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static synchronized void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
        lastResumed = context;
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
        lastPaused = context;
    }

    // ---- Read-back for runs and tests ----

    public static synchronized Context getScenarioContext() {
        return scenarioContext;
    }

    public static synchronized EScenarioType getScenarioType() {
        return scenarioType;
    }

    /** null until openActivityDurationTrack is called. */
    public static synchronized Boolean getActivityDurationTrack() {
        return activityDurationTrack;
    }

    /** null until setCatchUncaughtExceptions is called. */
    public static synchronized Boolean getCatchUncaughtExceptions() {
        return catchUncaughtExceptions;
    }

    public static synchronized int getResumeCount() {
        return resumeCount;
    }

    public static synchronized int getPauseCount() {
        return pauseCount;
    }

    public static synchronized Context getLastResumed() {
        return lastResumed;
    }

    public static synchronized Context getLastPaused() {
        return lastPaused;
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        scenarioContext = null;
        scenarioType = null;
        activityDurationTrack = null;
        catchUncaughtExceptions = null;
        resumeCount = 0;
        pauseCount = 0;
        lastResumed = null;
        lastPaused = null;
    }
}
