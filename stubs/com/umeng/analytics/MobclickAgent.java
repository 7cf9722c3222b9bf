// Stand-in for the Umeng analytics agent (not rebuilt): it accepts the settings and counts the
// resume calls it is given; nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Scenario the app declares to analytics. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static int resumeCount;

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
    }

    public static void onPause(Context context) {
    }

    // ---- Read-back for runs and tests ----

    public static synchronized int getResumeCount() {
        return resumeCount;
    }
}
