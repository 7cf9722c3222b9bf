/*
 * Gathers device, app and install facts once, when a BasicEnvironment builds the object, and
 * serves them through getters; getInstance returns the instance held by BasicEnvironment. The
 * constructor runs its probes in order: package info comes first, since the phone-state permission
 * check needs the package name. Then come network addresses, locale, root and emulator file
 * checks, screen size, the stored install key, and the APK's ZIP comment, whose decoded fields
 * back the channel and platform getters. IMEI and the browser user agent are read lazily on first
 * request and cached. Each constructor step is timed through the shared PerformanceCounter, which
 * records only when enabled.
 */
package com.selmelio.gsp.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selmelio.gsp.android.utils.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gsp unique identification of the end of the client information
 */
public class GspMetaInfo {

    private static final String LOG_TAG = GspMetaInfo.class.getName();

    private String packageName = "";
    private String apkVersion = "";
    private int apkVersionCode = 0;
    private String macAddress;
    private String wifiMac;
    private String language;
    private String country;
    private int timeZone;
    private String osVersion = Build.VERSION.RELEASE;
    private boolean jailbreak = false;
    private String deviceModel = Build.MODEL;
    private String imei;
    private String serialNumber;
    private String androidId;
    private String resolution;
    private String clientsize;
    private String installKey;
    private String ua = "";
    private int sdk = Build.VERSION.SDK_INT;

    private Context context;
    private boolean phoneStatePermitted;

    /**
     * Per-instance counter handed out by getSeq_id; it is atomic, so concurrent callers each get a
     * distinct value.
     */
    private AtomicInteger seq_id = new AtomicInteger(0);

    /**
     * apk comment information of the application package
     */
    private String apkComment = null;

    private  long bootTimeMillis = 0;/**系统开机时间,毫秒时间戳*/

    private static final int MAX_COMMENT_SIZE = 2048;

    private static final int MAX_COMMENT_FIELDS_COUNT = 10;
    private static final int MAX_COMMENT_FIELD_LENGTH = 100;
    /**
     * Accepts text wrapped in parentheses holding groups of letters, digits, underscores and
     * hyphens separated by '|', e.g. "(ch1|android|sub)"; group 1 is the inner text. Empty groups
     * such as "(a||b)" also match.
     */
    static final Pattern commentPattern = Pattern.compile("^\\(([_0-9a-zA-Z\\-]*(\\|[_0-9a-zA-Z\\-]*)*)\\)$");

    private String [] commentFields;


    /**
     * Random UUID with its hyphens removed, so 32 hex characters, new for each instance.
     */
    private String sessionUuid = UUID.randomUUID().toString().replaceAll("\\-","");

    /**
     * Returned by both MAC readers when the Wi-Fi permission is missing or no address is reported.
     */
    static final String defaultMacAddress = "000000000000";

    /**
     * Root is reported when any one of these su binaries exists.
     */
    private static final String[] suDetectPaths = {"/system/bin/su", "/system/xbin/su", "/data/bin/su"};

    /**
     * An emulator is reported when any one of these files exists.
     */
    static final String[] emulatorFiles = {
            "/system/lib/libdroid4x.so",
            "/system/bin/mount.vboxsf",
            "/system/lib/vboxguest.ko",
            "/system/lib/vboxsf.ko",
            "/system/lib/vboxvideo.ko",
            "/data/.bluestacks.prop",
            "/system/bin/microvirt-vbox-sf",
            "/system/lib/tboxsf.ko",
            "/system/bin/androVM-vbox-sf"
    };

    private boolean androidEmulator = false;

    /**
     * 初始化一个 GspMetaInfo
     */
    public GspMetaInfo(BasicEnvironment environment) {
        this.context = environment.getApplication();
        PerformanceCounter pc = PerformanceCounter.getInstance();
        pc.add("GspMetaInfo init");
        PackageInfo pi = getPackageInfo(this.context);
        if (pi != null) {
            this.packageName = pi.packageName;
            this.apkVersion = pi.versionName;
            this.apkVersionCode = pi.versionCode;
        }
        pc.add("before checking phone permission:" + packageName);
        // Uses the packageName read just above; when package info could not be read, it is still
        // "".
        phoneStatePermitted = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                packageName) == PackageManager.PERMISSION_GRANTED;
        pc.add("before get mac address");
        macAddress = getMacAddressFromSystem();
        wifiMac = getWifiMacFromSystem();

        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        // Raw offset in whole hours by integer division, ignoring daylight saving: UTC+5:30 gives
        // 19800000 / 3600000 = 5.
        timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
        pc.add("before detect jailbreak");
        jailbreak = isRoot();
        pc.add("After detect jailbreak");
        serialNumber = Build.SERIAL;
        androidId = getAndroidIdFromSystem(this.context);
        pc.add("After getAndroidId");

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int resolutionHeight = metric.heightPixels;  // 屏幕高度（像素）
        int resolutionWidth = metric.widthPixels;  // 屏幕宽度（像素）

        //无论横屏还是竖屏,都以长边在前上报分辨率,例如手机屏幕为 1920*1080,则上报 1920*1080
        if(resolutionHeight >= resolutionWidth){
            resolution =  resolutionHeight + "*" + resolutionWidth;
        }else{
            resolution =  resolutionWidth + "*" + resolutionHeight;
        }


        //由勾股定理,用对角线像素数除以像素密度,得出屏幕对角线尺寸（英寸）
        clientsize = getClientSizeFromSystem(resolutionWidth,resolutionHeight,metric.densityDpi);
        pc.add("After get resolution");
        // The stored key is reused across launches; a new UUID is generated and saved only when
        // storage holds nothing, so the key changes only if the stored value is lost.
        installKey = GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.installKey);
        if (TextUtils.isEmpty(installKey)) {
            installKey = UUID.randomUUID().toString();
            GspLocalStorage.setStringValueByKey(context, GspLocalStorage.KEY.installKey, installKey);
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        this.androidEmulator = checkAndroidEmulator();
        pc.add("After checkAndroidEmulator");

        // Reads at most the last MAX_COMMENT_SIZE bytes of the installed APK; a null or empty
        // comment leaves commentFields unset.
        this.apkComment = getZipComment(appInfo.sourceDir,MAX_COMMENT_SIZE);

        if(!TextUtils.isEmpty(this.apkComment)){
            this.commentFields = splitApkCommentFields(this.apkComment);
        }
        // Parsing returns null on a bad format or a decode failure; an empty array keeps the
        // index-guarded comment getters from failing.
        if(this.commentFields == null){
            this.commentFields = new String[0];
        }
        this.bootTimeMillis = getBootTimesFromSystem();
    }

    /**
     * Depends on BasicEnvironment having built its meta info; no instance is created here.
     */
    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    /**
     * 获取imei
     *
     * @return 如果有提供READ_PHONE_STATE权限,则是imei,否则返回null; Android 10 起系统不给 imei 时也返回null
     */
    public String getImei() {
        // Queried only while no value is cached and READ_PHONE_STATE was granted at construction;
        // an empty or refused result is retried on the next call.
        if (TextUtils.isEmpty(imei) && phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                this.imei = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later keep the device id from apps without privileged phone state.
            }
        }
        return this.imei;
    }

    public static String getDeviceBootTime() {
            // Current wall time minus time since boot (deep sleep included) gives the boot moment
            // in epoch milliseconds; the result moves if the user changes the clock.
            return Long.toString(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    /***
     *  getClientSizeFromSystem 获得屏幕物理尺寸（单位：英寸）
     * @param width  宽 （像素数）
     * @param height  高 （像素数）
     * @param dotsPerInch   像素密度（DisplayMetrics对象的densityDpi属性 , 单位dpi ） 显示屏尺寸（单位英寸）等于pixels除以dpi
     * @return 屏幕尺寸（单位英寸）
     */
    private String getClientSizeFromSystem(int width,int height,int dotsPerInch){
        String size;  // 屏幕尺寸（英寸）
        // A density of zero yields an empty string rather than dividing by zero.
        if (dotsPerInch == 0) {
            size = "";
        } else {
            double widthInches = (double)width / (double)dotsPerInch;
            double heightInches = (double)height / (double)dotsPerInch;
            double widthSq = Math.pow(widthInches, 2);
            double heightSq = Math.pow(heightInches, 2);
            // The diagonal is rounded half-up to one decimal: 1080 by 1920 at 480 dpi gives 2.25
            // and 4.0 inches, and sqrt(21.0625) ≈ 4.589 is reported as "4.6".
            double diagonalInches = new BigDecimal(Math.sqrt(widthSq + heightSq)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            size = String.valueOf(diagonalInches);
        }
        return size;
    }

    private boolean isRoot(){
        boolean root = false;
        for(String path : suDetectPaths){
            if(new File(path).exists()){
                root = true;
                break;
            }
        }
        return root;
    }

    public static boolean checkAndroidEmulator(){
        boolean emulator = false;
        for(String path : emulatorFiles){
            if(new File(path).exists()){
                emulator = true;
                break;
            }
        }
        return emulator;
    }

    private String getMacAddressFromSystem() {
        if (this.context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, this.context.getPackageName())
                ==  PackageManager.PERMISSION_GRANTED) {
            WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Colons are stripped and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF".
            return (info == null || info.getMacAddress()==null) ? GspMetaInfo.defaultMacAddress
                    : info.getMacAddress().replaceAll(":", "").toUpperCase(Locale.getDefault());
        }
        else{
            return GspMetaInfo.defaultMacAddress;
        }
    }

    private String getWifiMacFromSystem() {
        if (this.context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, this.context.getPackageName())
                ==  PackageManager.PERMISSION_GRANTED) {
            WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Uses the BSSID of the connected access point, not the device's own address,
            // lower-cased without colons.
            return (info == null || TextUtils.isEmpty(info.getBSSID())) ? GspMetaInfo.defaultMacAddress
                    : info.getBSSID().replaceAll(":", "").toLowerCase(Locale.getDefault());
        }
        else{
            return GspMetaInfo.defaultMacAddress;
        }
    }

    /**
     * Any failure, including a null package info, returns 0.
     */
    public static int getApkVersionCode(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Swallows any lookup exception and returns null, which the constructor and the version
     * helpers check for.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns null when package info cannot be read.
     */
    public static String getApkVersionName(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Logs the stack trace and returns null if the package or label lookup fails.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pm.getApplicationLabel(packInfo.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 与设备厂商、recovery模式和用户恢复出厂设备有关，恢复出厂设置后android id会改变。
     *
     * @param context
     * @return android id
     */
    private String getAndroidIdFromSystem(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getBeijingTimeStr() {
        Calendar c = Calendar.getInstance();
        // Fields are read in GMT+8 whatever the device zone is. MONTH is zero-based, hence the +1,
        // giving a 14-digit year-month-day-hour-minute-second string.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return String.format(Locale.CHINA, "%04d%02d%02d%02d%02d%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),//24小时
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)
        );
    }

    public String getBrowserUserAgent() {
        // Computed once and cached in ua; an exception leaves it empty, so the next call tries
        // again.
        if (TextUtils.isEmpty(ua)) {
            String browserUserAgent = "";
            try {
                // API 17 and later offer a static lookup; older releases need a WebView instance
                // to read the default string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    browserUserAgent = WebSettings.getDefaultUserAgent(this.context);
                } else {
                    WebView webView = new WebView(this.context);
                    webView.layout(0, 0, 0, 0);
                    WebSettings settings = webView.getSettings();
                    browserUserAgent = settings.getUserAgentString();
                }
            } catch (Exception e) {

            }
            ua = browserUserAgent;
        }
        return ua;
    }

    public String getClientsize(){
        return clientsize;
    }

    /**
     * 读取 apk(zip) 文件的注释
     * @param path
     * @param maxLen
     * @return 注释内容,找不到时返回null
     */
    public String getZipComment(String path, int maxLen) {
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(path, "r");//只读
            long fileLen = randomFile.length();//文件的长度

            // Limits the read to the file's tail, because the ZIP end-of-central-directory record
            // and its comment sit at the end of the file; a file shorter than maxLen is read
            // whole.
            int readLen = (fileLen > maxLen) ? maxLen : (int)fileLen;
            long seekPos = fileLen - readLen;
            readLen = (int)(fileLen - seekPos);
            randomFile.seek(seekPos);
            byte[] buff = new byte[readLen];
            int bytesRead = randomFile.read(buff);
            randomFile.close();
            randomFile = null;
            // Scans backward for the end-of-central-directory signature "PK\5\6". That record is
            // 22 bytes without its comment, so starting at bytesRead - 22 keeps every index inside
            // the buffer.
            for (int i = bytesRead - 22; i >= 0; i--) {
                if (buff[i] == 0x50 && buff[i + 1] == 0x4b && buff[i + 2] == 0x05 && buff[i + 3] == 0x06) {
                    // Little-endian unsigned 16-bit comment length, taken from record offsets 20
                    // and 21.
                    int commentLen = (buff[i + 20] & 0xff) | (buff[i + 21] << 8 & 0xff00);
                    // next check the length of the comment, most times the end is found here
                    if (commentLen == bytesRead - i - 22) {
                        // minimal length is zero,
                        // be aware the arrayBuffer could be larger
                        return new String(buff, i + 22, commentLen, "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            // On any I/O error the file is closed if still open, and null is returned.
            Log.e(LOG_TAG, "apkComment error ...",e);
            if(randomFile != null){
                try {
                    randomFile.close();
                } catch (Exception ig){}
            }
        }
        return null;
    }

    private static String [] splitApkCommentFields(String apkComment) {
        String [] result = null;
        try {
            // The comment is expected to be web-safe Base64 of a "(a|b|c)" string.
            String commentTemp = StringUtils.webSafeBase64DecodeToString(apkComment);
            Log.i(LOG_TAG, "=====commentTemp:"+commentTemp);

            Matcher matcher = commentPattern.matcher(commentTemp);
            if(!matcher.find()) {
                Log.i(LOG_TAG, "Comment format not correct: " + commentTemp);
            } else {

                String contentStr = matcher.group(1);
                // A limit of MAX_COMMENT_FIELDS_COUNT + 1 leaves any surplus in one final piece; a
                // positive limit also keeps trailing empty fields, so "(a|b|)" gives "a", "b", "".
                result = contentStr.split("\\|",(MAX_COMMENT_FIELDS_COUNT + 1));
                for(int i = 0 ; i < result.length; i++){
                    // Entries over 100 characters, and the eleventh overflow piece, are set to
                    // null rather than removed, keeping later indexes stable. For example, 12
                    // fields split into 11 pieces and the last is nulled.
                    if(result[i].length() > MAX_COMMENT_FIELD_LENGTH || MAX_COMMENT_FIELDS_COUNT <= i){// 这里处理 计划外的段赋值为null
                        Log.e(LOG_TAG, "comment length >" + MAX_COMMENT_FIELD_LENGTH + "  or item count >" + MAX_COMMENT_FIELDS_COUNT+" ,give it up ");
                        result[i] = null;
                    }
                }
            }


        } catch (Exception e) {
            Log.e(LOG_TAG, "splitApkCommentFields failed :" + e);
        }
        return result;
    }


    public String getApkComment(){
        return this.apkComment;
    }

    /**
     * Positions 0, 1 and 2 of the decoded comment are channel, platform and sub-platform; each may
     * be null if absent or dropped as too long.
     */
    public String getApkCommentChannelId(){ return this.commentFields.length > 0 ? this.commentFields[0]:null;}
    public String getApkCommentPlatform(){return this.commentFields.length > 1 ? this.commentFields[1]:null; }
    public String getApkCommentSubPlatform(){return this.commentFields.length > 2 ? this.commentFields[2]:null; }
    /**
     * Returns the internal array itself, so changes made by callers are seen by the getters above.
     */
    public String [] getApkCommentFields(){ return commentFields;}

    public String getCompleteDownloadUrl(String downloadPath){
        // With no comment, the path is returned unchanged. With a comment, a non-empty path gets
        // "?source=" plus the raw, still-encoded comment, and an empty path yields "".
        String finalUrl = downloadPath;
        if(!TextUtils.isEmpty(this.apkComment)){
            finalUrl = !TextUtils.isEmpty(downloadPath) ? downloadPath +"?"+
                    "source="+this.apkComment : "";
        }
        return finalUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public boolean isJailbreak() {
        return jailbreak;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getResolution(){
        return resolution;
    }

    public String getAndoridId(){
        return this.androidId;
    }

    public String getUdid(){
        // The UDID is the same value as the Android ID.
        return getAndoridId();
    }

    public int getSdk(){
        return this.sdk;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public boolean isAndroidEmulator() {
        return androidEmulator;
    }

    public String getInstallKey() {
        return installKey;
    }

    public int getSeq_id(){
        // Each call advances the counter, so the first call returns 1 and no two calls return the
        // same value.
        return this.seq_id.incrementAndGet();
    }


    public String getWifiMac() {
        return wifiMac;
    }

    private long getBootTimesFromSystem(){
        // Uses the last-modified time of init's stat entry as the boot time, or 0 when the entry
        // is missing.
        File initStatFile = new File("/proc/1/stat");
        long bootTimes = 0;
        if(initStatFile.exists()){
            bootTimes = initStatFile.lastModified();
        }
        return bootTimes;
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }

}
