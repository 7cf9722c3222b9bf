/*
 * Keeps process-wide game state (the Cocos2dx activity, platform type, user id, the cmgame flag
 * and an app name type) in one instance that is created eagerly and reached only through static
 * methods. initialize must run before thread dispatch or the resource getters, because those use
 * the stored activity. onDestroy clears it, and after that those calls throw NullPointerException.
 * Platform type starts as HE, and appNameType stays "normal" because nothing sets it.
 */
package com.selmelio.android;

import android.content.res.Resources;

import com.selmelio.android.libhebase.R;
import com.selmelio.android.platform.PlatformType;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HeContext {

    /**
     * Created when the class loads, so every caller shares this one state.
     */
    private static HeContext instance = new HeContext();

    private Cocos2dxActivity activity;
    private PlatformType platformType = PlatformType.HE;
    private String userId;
    private boolean cmgame;
    private String appNameType = "normal";

    public static void initialize(Cocos2dxActivity activity) {
        instance.activity = activity;
    }

    public static Cocos2dxActivity getActivity() {
        return instance.activity;
    }

    public static void setPlatformType(PlatformType type) {
        instance.platformType = type;
    }

    public static void runOnGLThread(Runnable runnable) {
        // Throws NullPointerException if initialize has not run or onDestroy has cleared the
        // activity.
        instance.activity.runOnGLThread(runnable);
    }

    public static void runOnUiThread(Runnable action) {
        instance.activity.runOnUiThread(action);
    }

    public static PlatformType getPlatformType() {
        return instance.platformType;
    }

    public static void setUserId(String userId) {
        HeContext.instance.userId = userId;
    }

    public static String getUserId() {
        return HeContext.instance.userId;
    }

    public static String getAppName() {
        return getResourceString(R.string.animal_app_name);
    }

    public static String getProviderName() {
        return getResourceString(R.string.animal_company_name);
    }

    public static String getFCTel() {
        return getResourceString(R.string.animal_fc_tel);

    }

    /**
     * Reads the string from the stored activity's resources, so it needs a live activity like the
     * thread helpers.
     */
    private static String getResourceString(int id) {
        Resources res = HeContext.instance.activity.getResources();
        return res.getString(id);
    }

    public static void setCmgame(boolean cmgame)
    {
        instance.cmgame = cmgame;
    }

    public static boolean getCmgame()
    {
        return instance.cmgame;
    }

    public static String getAppNameType()
    {
        return instance.appNameType;
    }

    public static void onDestroy()
    {
        // Dropping the reference lets the activity be garbage collected, but later activity-based
        // calls will fail until initialize runs again.
        instance.activity = null;
    }
}
