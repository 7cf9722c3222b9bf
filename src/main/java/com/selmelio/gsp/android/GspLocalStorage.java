/*
 * Reads and writes string values in private SharedPreferences files, using an enum constant's name
 * as the key. The overloads without a file name use the default file. The getters without a
 * default return an empty string when the key is missing.
 */
package com.selmelio.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

public class GspLocalStorage{
    /**
     * Values are stored under the constant's name, so renaming or removing a constant cuts off
     * values already saved.
     */
    public enum KEY {
        init_orders,
        pay_failed_orders,
        installKey, metahive_game_userid, metahive_game_partion,metahive_game_serverid,
        metahive_game_roleid, dc_user_activate_11, dc_start_16, gsp_config_info, payment_config_info;
	}

	/**
	 * Name of the default preferences file used by the overloads that take no file name.
	 */
	private static final String GSPCLIENTCONFIG = "misarel_gsp_local_setting";

    public static String getStringValueByKey(Context context, KEY stringKey) {
        return getStringValueByKey(context, stringKey, "");
    }

    public static String getStringValueByKey(Context context, KEY stringKey, String defaultValue) {
        return getStringValueByKey(context, GSPCLIENTCONFIG, stringKey, defaultValue);
    }

    public static void setStringValueByKey(Context context, KEY stringKey, String value) {
    	setStringValueByKey(context, GSPCLIENTCONFIG, stringKey, value);
    }

	public static void setStringValueByKey(Context context, String localFile, KEY stringKey, String value) {
        SharedPreferences pref = context.getSharedPreferences(localFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(stringKey.toString(), value);
        // commit writes to disk synchronously and blocks the calling thread; its success result is
        // not checked.
        editor.commit();
	}

	public static String getStringValueByKey(Context context, String localFile, KEY stringKey, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(localFile, Context.MODE_PRIVATE);
        return preferences.getString(stringKey.toString(), defaultValue);
    }

    public static String getStringValueByKey(Context context, String localFile, KEY stringKey) {
    	return getStringValueByKey(context, localFile, stringKey, "");
    }
}
