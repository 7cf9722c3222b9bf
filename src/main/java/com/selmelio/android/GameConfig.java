/*
 * Loads config.json into a singleton, preferring a copy in the files folder. It falls back to the
 * APK asset when that copy is missing, unreadable or not valid JSON. Parsing copies selected keys
 * into fields, passes the payment parameters to PaymentSupport, and may preload one payment
 * channel. Every init replaces the instance, and getInstance returns null before the first init.
 */
package com.selmelio.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selmelio.android.payment.HePay;
import com.selmelio.android.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    static final String TAG = GameConfig.class.getName();
    private static GameConfig instance;
    static final String GAME_CONFIG_FILENAME = "config.json";

    boolean enableExternalLibrary;
    String screenOrientation;
    boolean landscape;
    String channelName;
    String staticURL;
    String server;
    String dcUniqeKey;
    boolean development;
    String preloadPayment;
    /**
     * Stays null, with all fields at their Java defaults, when neither source parses.
     */
    JSONObject config = null;

    public static GameConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // The new instance exists before any reading, so even after a failed load getInstance
        // returns an object with default values.
        instance = new GameConfig();
        try {
            File cfgFile = new File(context.getFilesDir(), GAME_CONFIG_FILENAME);
            boolean readApkConfig = true;
            String data = null;
            if (cfgFile.exists()) {
                data = FileUtils.readFileToString(cfgFile);
                if (data != null) {
                    // Only a stored config that parses stands; a broken one falls back to the apk's.
                    try {
                        instance.initConfig(new JSONObject(data));
                        readApkConfig = false;
                    } catch (JSONException e) {
                        Log.e(TAG, "config.json file in sdcard broken", e);
                    }
                } else {
                    Log.e(TAG, "config.json file in sdcard broken");
                }
            }
            // Also reached when the stored file parsed but initConfig threw a JSONException
            // partway through.
            if (readApkConfig) {
                data = ApplicationHelper.getAssetFileContent(context, GAME_CONFIG_FILENAME);
                if (data != null) {
                    instance.initConfig(new JSONObject(data));
                } else {
                    Log.e(TAG, "config.json file in apk broken");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "unable to read game config", ex);
        }
    }

    /**
     * optBoolean and optString yield false and "" for absent keys. landscape is true only for
     * "landscape" in any letter case, so "portrait" or an absent key gives false.
     */
    private void initConfig(JSONObject data) {
        config = data;
        if (config != null) {
            enableExternalLibrary = config.optBoolean("enable_external_library");
            screenOrientation = config.optString("screen_orientation");
            landscape = "landscape".equalsIgnoreCase(screenOrientation);
            channelName = config.optString("channel");
            staticURL = config.optString("static_url");
            server = config.optString("server");
            dcUniqeKey = config.optString("dc_unique_key");
            development = config.optBoolean("development");
            preloadPayment = config.optString("preload_payment");
            JSONObject paymentParamsObj = config.optJSONObject("payment_params");
            PaymentSupport.getInstance().initPaymetParams(getPaymentParams(paymentParamsObj));
        }

        // This runs outside the null check, so with no config preloadPayment is null and the
        // preload is skipped.
        if (!TextUtils.isEmpty(preloadPayment)) {
            PaymentSupport.getInstance().loadPay(preloadPayment);
        }
    }

    /**
     * Keys are upper-cased. Object values become a map of their keys to string values, and any
     * other value is cast to String and stored as the pay code. Example: {"abc":"7"} becomes
     * {"ABC":{INIT_PARAMS_PAY_CODE:"7"}}, and {"abc":{"k":1}} becomes {"ABC":{"k":"1"}}.
     */
    private Map<String, Map<String, String>> getPaymentParams(JSONObject paymentParams) {
        Map<String, Map<String, String>> retVal = new HashMap<String, Map<String, String>>();
        Iterator<String> ite = paymentParams.keys();
        while (ite.hasNext()) {
            String channel = ite.next();
            Map<String, String> initParams = new HashMap<String, String>();
            Object item = paymentParams.opt(channel);
            if (item instanceof JSONObject) {
                JSONObject itemObj = (JSONObject) item;
                Iterator<String> itemKeys = itemObj.keys();
                while (itemKeys.hasNext()) {
                    String key = itemKeys.next();
                    initParams.put(key, itemObj.optString(key));
                }
            } else {
                initParams.put(HePay.INIT_PARAMS_PAY_CODE, (String) item);
            }
            retVal.put(channel.toUpperCase(), initParams);
        }
        return retVal;
    }

    public boolean isEnableExternalLibrary() {
        return enableExternalLibrary;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStaticURL() {
        return staticURL;
    }

    public String getServer() {
        return server;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public String getPreloadPayment() {
        return preloadPayment;
    }

    public String getDcUniqeKey() {
        return dcUniqeKey;
    }

    public JSONObject getConfig() {
        return config;
    }

    public boolean isDevelopment() {
        return development;
    }
}
