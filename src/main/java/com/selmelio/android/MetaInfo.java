/*
 * Gathers device, app, locale, network, SIM and display details into static fields once and serves
 * them through static getters, next to helpers that query live connectivity, radio and settings
 * state. init must run first. It stores the Context that the no-argument live-query methods use,
 * and it records whether READ_PHONE_STATE is granted before any telephony helper reads that flag.
 * It also fills the cached fields in an order that getUUID depends on. Each init also creates a
 * new session id and loads or creates an install key kept in shared preferences.
 */
package com.selmelio.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * All state and methods are static, so the values cached by one init call are shared across the
 * whole process until the next init overwrites them.
 */
@SuppressLint("DefaultLocale")
public class MetaInfo {
    private static final String TAG = MetaInfo.class.getName();

    /**
     * Sorts a subscriber id into a carrier category by its leading five-character operator code;
     * NO_SIM and UNKNOWN have no code list and are reached only as fallbacks.
     */
    public enum NetOperatorType {
        /**
         * 没有SIM卡
         */
        NO_SIM(-1, null),
        /**
         * 未知的运营商
         */
        UNKNOWN(0, null),
        /**
         * 中国移动
         */
        CHINA_MOBILE(1, "46000,46002,46007,46020"),
        /**
         * 中国联通
         */
        CHINA_UNICOM(2, "46001,46006"),
        /**
         * 中国电信
         */
        CHINA_TELCOM(3, "46003,46005,46011");

        /**
         * Numeric form returned by getValue: -1 for NO_SIM, 0 for UNKNOWN and 1 to 3 for the
         * listed carriers.
         */
        private int value;
        /**
         * Comma-separated five-digit operator codes, or null for the two fallback constants.
         */
        private String mccMncs;

        private NetOperatorType(int value, String mccMncs) {
            this.value = value;
            this.mccMncs = mccMncs;
        }

        public int getValue() {
            return value;
        }

        /**
         * Width of the operator-code prefix taken from the IMSI, which matches the width of every
         * code in mccMncs.
         */
        private static final int MCC_MNC_SIZE = 5;

        public static NetOperatorType valueOfIMSI(String imsi) {
            NetOperatorType result;
            // A null IMSI, or one with fewer than five characters after trimming, means no usable
            // SIM, so NO_SIM is returned rather than UNKNOWN.
            if (imsi == null || imsi.trim().length() < MCC_MNC_SIZE) {
                result = NO_SIM;
            } else {
                // For example, an IMSI starting with 46001 gives the key "46001", and indexOf
                // finds it in UNICOM's list.
                String mccMnc = imsi.substring(0, MCC_MNC_SIZE);
                result = UNKNOWN;
                // values() runs in declaration order, and the null check skips both fallback
                // constants. Every listed code is exactly five digits between commas, so a
                // comma-free five-character key can only match a whole entry; a key that matches
                // nothing stays UNKNOWN.
                for (NetOperatorType type : NetOperatorType.values()) {
                    if (type.mccMncs != null && type.mccMncs.indexOf(mccMnc) >= 0) {
                        result = type;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Set by init and read by the no-argument methods getNetworkInfo(), getNetworkSubType(),
     * getWifiState, getNetworkTypeName, isAirPlaneModeOn and isSimCardAlready; each of these
     * throws NullPointerException if init has not run.
     */
    private static Context context;
    private static String deviceName;
    private static String machineType;
    private static boolean jailbreak = false;
    private static String deviceModel;
    private static String osVersion;
    private static int sdk;
    /**
     * Country, language, package name and version keep these defaults until init, or
     * initLanguageFirst for locale and time zone, overwrites them.
     */
    private static String country = "CN";
    private static String language = "zh";
    private static String packageName = "com.selmelio.xxl";
    private static String apkVersion = "1.5";
    private static int apkVersionCode = 10506;
    private static String macAddress;
    /**
     * Empty until init resolves the app's files directory; crashLogDir is derived from it.
     */
    private static String filesDir = "";
    private static String crashLogDir = "";
    /**
     * 东8区
     */
    private static int timeZone = 8;
    private static String ipAddress;
    private static NetOperatorType netOperatorType;
    private static String phoneNum;
    private static String imei;
    private static String simCountry;
    private static String netOperatorName;
    private static String netOperatorNum;
    private static String iccid;
    private static String imsi;
    private static String sdCardRoot;
    /**
     * Computed first in init; while it is false, every telephony helper returns its empty or
     * unknown default without calling TelephonyManager.
     */
    private static boolean phoneStatePermitted;
    private static float densityIndependentPixel;
    private static int dotsPerInch;
    private static String deviceSerialNumber;
    private static String udid;
    private static int simNetworkType;
    private static int simPhoneType;
    private static String cpuAbi;

    /**
     * Fallback returned by getMacAddress when Wi-Fi permission or the address is missing;
     * package-private rather than private.
     */
    static final String defaultMacAddress = "000000000000";
    /**
     * Device-derived id that getUUID computes during init.
     */
    private static String uuid;

    /**
     * Random UUID saved in shared preferences by the first init and read back on later runs.
     */
    private static String installKey;

    private static String resolution;
    private static int resolutionHeight;
    private static int resolutionWidth;

    /**
     * True only for the init call that had to create installKey.
     */
    private static boolean newInstalled;
    /**
     * A new random UUID on every init call, so it identifies one run of init rather than the
     * install.
     */
    private static String sessionUuid;

    /**
     * The plain getters return whatever the last init cached; before init they return null, zero,
     * false or the field defaults.
     */
    public static String getSdCardRoot() {
        return sdCardRoot;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getPhoneNum() {
        return phoneNum;
    }

    public static String getImei() {
        return imei;
    }

    public static String getSimCountry() {
        return simCountry;
    }

    public static String getNetOperatorName() {
        return netOperatorName;
    }

    public static String getNetOperatorNum() {
        return netOperatorNum;
    }

    public static String getIccid() {
        return iccid;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getFilesDir() {
        return filesDir;
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getApkVersion() {
        return apkVersion;
    }

    public static int getApkVersionCode() {
        return apkVersionCode;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getCountry() {
        return country;
    }

    public static int getTimeZone() {
        return timeZone;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getMachineType() {
        return machineType;
    }

    public static boolean isJailbreak() {
        return jailbreak;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Delegates to the Context overload using the Context stored by init.
     */
    public static int getNetworkInfo() {
        return getNetworkInfo(context);
    }

    public static int getNetworkSubType() {
        return getNetworkSubType(context);
    }

    public static float getDensityIndependentPixel() {
        return densityIndependentPixel;
    }

    public static int getDotsPerInch() {
        return dotsPerInch;
    }

    /**
     * Queries TelephonyManager live instead of reading the cached field; returns "" when
     * READ_PHONE_STATE was not granted at init or the platform refuses the call.
     */
    public static String getPhoneNum(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                result = tm.getLine1Number();
            } catch (SecurityException e) {
                // Android 11 and later keep the number from apps with only READ_PHONE_STATE.
            }
        }
        return result;
    }

    public static String getResolution() {
        return resolution;
    }

    /**
     * Live device-id lookup; init caches the result as imei, which getUUID reads.
     */
    public static String getImei(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                result = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later keep the device id from apps without privileged phone state.
            }
        }
        return result;
    }

    /**
     * Country code of the registered network as TelephonyManager reports it, or "" without the
     * permission.
     */
    public static String getSimCountry(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getNetworkCountryIso();
        }
        return result;
    }

    public static String getNetOperatorName(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getNetworkOperatorName();
        }
        return result;
    }

    /**
     * Numeric operator code of the registered network, or "" without the permission;
     * getNetOperatorType instead classifies the SIM's IMSI.
     */
    public static String getNetOperatorNum(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getNetworkOperator();
        }
        return result;
    }

    public static String getIccid(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                result = tm.getSimSerialNumber();
            } catch (SecurityException e) {
                // Android 10 and later keep the SIM serial from apps without privileged phone state.
            }
        }
        return result;
    }

    /**
     * Raw IMSI; getNetOperatorType makes its own subscriber-id call for the same value to find the
     * carrier.
     */
    public static String getImsi(Context context) {
        String result = "";
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                result = tm.getSubscriberId();
            } catch (SecurityException e) {
                // Android 10 and later keep the IMSI from apps without privileged phone state.
            }
        }
        return result;
    }

    public static int getResolutionHeight() {
        return resolutionHeight;
    }

    public static int getResolutionWidth() {
        return resolutionWidth;
    }

    public static String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public static String getUdid() {
        return udid;
    }

    public static int getSdk() {
        return sdk;
    }

    public static int getSimNetworkType() {
        return simNetworkType;
    }

    public static int getSimPhoneType() {
        return simPhoneType;
    }

    public static String getCpuAbi() {
        return cpuAbi;
    }

    /**
     * 是否是Arm V7a架构的CPU
     */
    public static boolean isCpuArmv7a() {
        // Compares against the ABI that init copied from Build.CPU_ABI; returns false before init
        // because cpuAbi is still null.
        return "armeabi-v7a".equals(cpuAbi);
    }

    public static String getSessionUuid() {
        return sessionUuid;
    }

    public static String getInstallKey() {
        return installKey;
    }

    public static boolean isNewInstalled() {
        return newInstalled;
    }

    /**
     * Refreshes only locale and time zone, so they can be set before a Context is available; init
     * repeats the same three assignments.
     */
    public static void initLanguageFirst() {
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        // The raw offset excludes daylight saving, and integer division truncates toward zero:
        // 28800000 ms gives 8, while a +5:30 zone (19800000 ms) gives 5.
        timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /**
     * Overwrites every cached field on each call; the steps that feed later ones must keep their
     * order.
     */
    public static void init(Context context) {
        MetaInfo.context = context;
        // Must come before the telephony lookups below, which read this flag instead of checking
        // the permission themselves.
        phoneStatePermitted = context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        packageName = context.getPackageName();
        apkVersion = MetaInfo.getApkVersionName(context);
        apkVersionCode = MetaInfo.getApkVersionCode(context);
        macAddress = MetaInfo.getMacAddress(context);
        MetaInfo.language = Locale.getDefault().getLanguage();
        MetaInfo.country = Locale.getDefault().getCountry();
        MetaInfo.timeZone = TimeZone.getDefault().getRawOffset() / 3600000; // 北京时间偏移量是+8小时，即偏移量是28800000毫秒
        try {
            MetaInfo.filesDir = context.getFilesDir().getAbsolutePath();
            // Points to an errorlogs directory beside the files directory; nothing here creates
            // it.
            MetaInfo.crashLogDir = MetaInfo.filesDir + "/../errorlogs"; // 定位到应用的数据目录下
        } catch (NullPointerException e) {
            // Reached when getFilesDir returns null; filesDir and crashLogDir then keep their
            // previous values, which are empty strings on a first call.
            Log.e(TAG, e.getMessage(), e);
        }
        jailbreak = MetaInfo.isRoot();
        // deviceModel must be set before getUUID below, which prefixes identifiers with it.
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdk = Build.VERSION.SDK_INT;
        machineType = Build.MODEL;
        deviceName = Build.DEVICE;
        ipAddress = MetaInfo.getLocalIpAddress();

        // Each value is cached once. Without the permission, these seven are "", and the operator
        // type becomes UNKNOWN.
        phoneNum = MetaInfo.getPhoneNum(context);
        imei = MetaInfo.getImei(context);
        simCountry = MetaInfo.getSimCountry(context);
        netOperatorName = MetaInfo.getNetOperatorName(context);
        netOperatorNum = MetaInfo.getNetOperatorNum(context);
        iccid = MetaInfo.getIccid(context);
        imsi = MetaInfo.getImsi(context);

        netOperatorType = MetaInfo.getNetOperatorType(context);
        sdCardRoot = MetaInfo.getExternalStorageDirectory();

        densityIndependentPixel = MetaInfo.getDensityIndependentPixel(context);
        dotsPerInch = MetaInfo.getDotsPerInch(context);

        // The serial and the IMEI must be stored before getUUID, which reads them through the
        // no-argument getters.
        deviceSerialNumber = MetaInfo.getDeviceSerialNumber(context);
        udid = MetaInfo.getAndroidId(context);

        simNetworkType = MetaInfo.getSimNetworkType(context);
        simPhoneType = MetaInfo.getSimPhoneType(context);

        cpuAbi = Build.CPU_ABI;

        uuid = getUUID(context);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        resolutionHeight = metric.heightPixels;
        resolutionWidth = metric.widthPixels;
        // Always stores the longer side as width: a 1080 by 1920 portrait screen gives width 1920,
        // height 1080 and resolution "1920.1080".
        if (resolutionHeight > resolutionWidth) {
            int tmp = resolutionWidth;
            resolutionWidth = resolutionHeight;
            resolutionHeight = tmp;
        }
        resolution = resolutionWidth + "." + resolutionHeight;

        sessionUuid = UUID.randomUUID().toString();

        // The preference file is named after the package plus ".InstallInfo" and is private to the
        // app.
        SharedPreferences sp = context.getSharedPreferences(getPackageName()
                + ".InstallInfo", Context.MODE_PRIVATE);

        installKey = sp.getString("InstallKey", null);

        // commit writes synchronously, so the key is on disk before init returns; if app data is
        // cleared, the next init creates a new key and reports a new install.
        if (installKey == null) {
            installKey = UUID.randomUUID().toString();
            sp.edit().putString("InstallKey", installKey).commit();
            newInstalled = true;
        } else {
            newInstalled = false;
        }
    }

    // 取得是否越狱
    public static boolean isRoot() {
        // Returns true only when an su binary exists and its ls -l listing shows an s among the
        // first four characters, which is the setuid flag in the owner execute slot.
        boolean isRoot = false;
        String bin = "/system/bin/su";
        String xBin = "/system/xbin/su";
        String data = "/data/bin/su";
        boolean isExist = false;
        String command = "ls -l /%s/su";
        // The three paths are checked in order and only the first one found is listed; if
        // /system/bin/su exists, the command becomes "ls -l /system/bin/su".
        File file = new File(bin);
        if (file.exists()) {
            isExist = true;
            command = String.format(command, "system/bin");
        } else {
            file = new File(xBin);
            if (file.exists()) {
                isExist = true;
                command = String.format(command, "system/xbin");
            } else {
                file = new File(data);
                if (file.exists()) {
                    isExist = true;
                    command = String.format(command, "data/bin");
                }
            }
        }
        if (isExist) {
            InputStream input = null;
            BufferedReader reader = null;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command);
                input = process.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input));
                String line;
                while ((line = reader.readLine()) != null) {
                    // A listing such as "-rwsr-xr-x ..." gives the mode "-rws", which contains s;
                    // lines of four characters or fewer are skipped.
                    if (line.length() > 4) {
                        String mode = line.substring(0, 4);
                        if (mode.contains("s")) {
                            isRoot = true;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            } finally {
                // Any failure to run ls or read its output leaves isRoot false; errors while
                // closing or destroying the process are swallowed too.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }

                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        }

        return isRoot;
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        int permission = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE,
                context.getPackageName());
        // Without ACCESS_WIFI_STATE, or when Wi-Fi reports no connection info or address, the
        // fixed defaultMacAddress is returned.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF".
                macAddress = info.getMacAddress().replaceAll(":", "").toUpperCase(Locale.getDefault());
            } else {
                macAddress = defaultMacAddress;
            }
        } else {
            macAddress = defaultMacAddress;
        }
        return macAddress;
    }

    /**
     * Returns 0 if the package lookup fails; getApkVersionName returns null in the same case.
     */
    public static int getApkVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // ignore
        }
        return versionCode;
    }

    public static String getApkVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        } catch (Exception e) {
            // ignore
        }
        return versionName;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network only when it is
     * connected, otherwise -1.
     */
    public static int getNetworkInfo(Context context) {
        int currentNetType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if ((net != null) && net.isConnected()) {
            currentNetType = net.getType();
        }
        return currentNetType;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address whose text form is IPv4, so IPv6 addresses are skipped; returns null if none is
     * found or the enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(inetAddress
                            .getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            // ignore
        }
        return null;
    }

    /**
     * Builds a device id from the serial, IMEI and deviceModel that init has already cached; the
     * context argument is not used.
     */
    public static String getUUID(Context context) {
        String serialNum = getDeviceSerialNumber();
        String imei = getImei();
        // An empty serial, "0" or "unknown" in any case is dropped; otherwise the model is
        // prefixed, so model "X1" and serial "ABC" give "X1.ABC".
        if (serialNum == null || "".equals(serialNum)
                || "0".equals(serialNum)
                || "unknown".equals(serialNum.toLowerCase(Locale.getDefault()))) {
            serialNum = "";
        } else {
            serialNum = deviceModel != null ? (deviceModel + "." + serialNum)
                    : serialNum;
        }

        // The IMEI gets the model prefix only when the serial was dropped, so the model appears
        // once: serial "X1.ABC" plus IMEI "123" gives "X1.ABC123", while a missing serial gives
        // "X1.123".
        if (imei == null || "".equals(imei) || "0".equals(imei)
                || "000000000000000".equals(imei)
                || "unknown".equals(imei.toLowerCase(Locale.getDefault()))) {
            imei = "";
        } else {
            imei = "".equals(serialNum) && deviceModel != null ? (deviceModel + "." + imei)
                    : imei;
        }

        String uuidSrc = serialNum + imei;

        String uuid = "00000000-0000-0000-0000-000000000000";

        // When neither identifier is usable, the fixed zero-valued UUID string is returned without
        // hashing.
        if ("".equals(uuidSrc)) {
            return uuid;
        }

        try {
            // The MD5 digest is passed to nameUUIDFromBytes, which hashes it again with MD5 and
            // sets the version-3 bits, and the result is upper-cased; if hashing throws, the
            // zero-valued string above is returned.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] uuidSrcBytes = uuidSrc.getBytes("UTF-8");
            md5.update(uuidSrcBytes);
            byte[] byteResult = md5.digest();
            uuid = UUID.nameUUIDFromBytes(byteResult).toString();
            uuid = uuid.toUpperCase();
        } catch (Exception e) {
            // Nothing to do
        }

        return uuid;
    }

    public static String getUuid() {
        return uuid;
    }

    /**
     * Returns null unless external storage reports MEDIA_MOUNTED, so read-only or absent media
     * also give null.
     */
    public static String getExternalStorageDirectory() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdDir;
    }

    /**
     * Scale factor relative to 160 dpi; for example, a 480 dpi screen gives 3.0.
     */
    public static float getDensityIndependentPixel(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDotsPerInch(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the ro.serialno system property through reflection on the SystemProperties class; any
     * failure, including a missing class or method, returns "".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String getDeviceSerialNumber(Context context) {
        String serial = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            // ignore
        }
        return serial;
    }

    /**
     * Read live on each call; init caches the result as udid.
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(
                context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Returns a TelephonyManager network-type constant, or NETWORK_TYPE_UNKNOWN without
     * READ_PHONE_STATE.
     */
    public static int getSimNetworkType(Context context) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkType = tm.getNetworkType();
        }
        return networkType;
    }

    /**
     * Returns a TelephonyManager phone-type constant, or PHONE_TYPE_NONE without READ_PHONE_STATE.
     */
    public static int getSimPhoneType(Context context) {
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneType = tm.getPhoneType();
        }
        return phoneType;
    }

    /**
     * Formats the current moment as a 14-digit yyyyMMddHHmmss string in a fixed GMT+8 zone,
     * whatever the device zone is; Locale.US keeps the digits ASCII.
     */
    public static String getBeijingTimeStr() {
        // 取月的时候要注意，月从0开始
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /**
     * Returns 1 when the Wi-Fi network is connected and 0 otherwise, using the Context stored by
     * init.
     */
    public static int getWifiState() {
        int result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (net == null || !net.isConnected()) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Returns -1 unless the active connected network is mobile, and then its NetworkInfo subtype;
     * net cannot be null in that branch because the type is set only after the null check.
     */
    public static int getNetworkSubType(Context context) {
        int networkSubType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        int currentNetType = -1;
        if ((net != null) && net.isConnected()) {
            currentNetType = net.getType();
        }
        if (currentNetType == ConnectivityManager.TYPE_MOBILE) {
            networkSubType = net.getSubtype();
        }
        return networkSubType;
    }

    /**
     * Returns WIFI, 2G, 3G, 4G, UNKNOWN for an unlisted mobile type, or UNAVAILABLE when not on
     * Wi-Fi or mobile. Without READ_PHONE_STATE a mobile network is UNKNOWN.
     */
    public static String getNetworkTypeName() {
        String typeName = "";
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectManager.getActiveNetworkInfo();
        int type = -1;
        if ((net != null) && net.isConnected()) {
            type = net.getType();
        }
        if (type == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (phoneStatePermitted ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    typeName = "2G";
                    break;
                // HSPAP and EHRPD count as 3G and only LTE maps to 4G, so any type not listed
                // falls to default.
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    typeName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    typeName = "4G";
                    break;
                default:
                    typeName = "UNKNOWN";
                    break;
            }
        } else {
            typeName = "UNAVAILABLE";
        }
        return typeName;
    }

    /**
     * Without READ_PHONE_STATE, or where the platform keeps the IMSI from the app, this returns
     * UNKNOWN, not NO_SIM, because the SIM cannot be inspected.
     */
    public static NetOperatorType getNetOperatorType(Context context) {
        NetOperatorType result;
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // valueOfIMSI turns a null or too-short IMSI into NO_SIM.
                result = NetOperatorType.valueOfIMSI(tm.getSubscriberId());
            } catch (SecurityException e) {
                // Android 10 and later keep the IMSI from apps, so the SIM cannot be inspected.
                result = NetOperatorType.UNKNOWN;
            }
        } else {
            result = NetOperatorType.UNKNOWN;
        }
        return result;
    }

    public static NetOperatorType getNetOperatorType() {
        return netOperatorType;
    }

    /**
     * Reads the airplane flag from Settings.System with 0 as the default, so a missing setting
     * reads as off.
     */
    public static boolean isAirPlaneModeOn() {
        int airPlaneMode = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        return airPlaneMode != 0;
    }

    /**
     * Only SIM_STATE_READY counts; every other SIM state returns false.
     */
    public static boolean isSimCardAlready() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        return state == TelephonyManager.SIM_STATE_READY;
    }
}
