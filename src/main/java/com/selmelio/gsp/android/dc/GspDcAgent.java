/*
 * Collects analytics events as string maps, adds session, device and game identity fields to each,
 * and queues them as JSON for upload in batches. Each public event method builds a map and hands
 * it to dc(). dc() adds the shared fields, pushes a JSON string into a DataQueue and then passes
 * the map to every registered DcCallback. A daemon thread started by the constructor drains the
 * queue to the node's URL while the network is up, then blocks on msgEvent until pushData signals
 * new data. On API 14 and later an inner listener ties a heartbeat event and periodic queue
 * flushes to the app's lifecycle, and runs both on the shared dcTimer.
 */
package com.selmelio.gsp.android.dc;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.selmelio.gsp.android.AppTaskManager;
import com.selmelio.gsp.android.ApplicationLifeCycle;
import com.selmelio.gsp.android.BasicEnvironment;
import com.selmelio.gsp.android.GspLocalStorage;
import com.selmelio.gsp.android.GspMetaHive;
import com.selmelio.gsp.android.GspMetaInfo;
import com.selmelio.gsp.android.dc.model.DcServerNode;
import com.selmelio.gsp.android.utils.NetworkUtils;
import com.selmelio.gsp.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built by the caller with a BasicEnvironment. getInstance() returns the agent held by
 * BasicEnvironment, and the heartbeat task reports through that agent rather than through the
 * enclosing instance.
 */
public final class GspDcAgent {
    private static final String TAG = "GspDcAgent";
    /**
     * Source of the device, build, session and apk-comment values that dc() and the event methods
     * read on every call.
     */
    private GspMetaInfo metaInfo;
    /**
     * Holds the game zone, server, role and user ids. dc() reads them fresh on each call, so a
     * change in game identity shows up in the next event.
     */
    private GspMetaHive metaHive;
    private Application app;
    /**
     * Buffer between callers of dc() and the sender thread. pushData appends to it,
     * sendDataToServer reads and deletes batches, and the flush task calls flushToFile on it.
     */
    private DataQueue queue;
    /**
     * Stays null when the constructor gets a node other than the six it handles, or a null node.
     */
    private String dcUrl;
    /**
     * Sent as _uniq_key with every batch. When it is null or empty, dc() drops every event before
     * anything is queued.
     */
    private String uniqueKey;
    /**
     * The apk-comment platform when that value is non-empty, otherwise the constructor argument;
     * sub_platform is chosen the same way.
     */
    private String platform;
    private String channelId;
    private String sub_platform;

    /**
     * Monitor shared by pushData and the sender thread. msgPending is read and written only while
     * holding it.
     */
    private final Object msgEvent = new Object();
    // Set under msgEvent by a push, so one that comes while the sender is still sending is not missed.
    private boolean msgPending;

    /**
     * A daemon timer, so it does not keep the process alive. The heartbeat and flush task managers
     * both schedule on it.
     */
    private Timer dcTimer = new Timer("DcTimer", true);

    /**
     * A concurrent queue lets addDcCallback run while dc() iterates on another thread without a
     * ConcurrentModificationException. Iteration visits callbacks in the order they were added.
     */
    private Queue<DcCallback> dcCallbacks = new ConcurrentLinkedQueue<>();

    public GspDcAgent(BasicEnvironment environment, DcServerNode dcServerNode, String unique_key, String platform, String sub_platform) {
        // The environment must already hold meta info, meta hive and the application, because the
        // queue and every event read from them.
        this.metaInfo = environment.getMetaInfo();
        this.metaHive = environment.getMetaHive();
        this.app = environment.getApplication();
        this.queue = new DataQueue(app);
        this.uniqueKey = unique_key;

        String realPlatform = !TextUtils.isEmpty(metaInfo.getApkCommentPlatform()) ? metaInfo.getApkCommentPlatform() : platform;
        String realSubPlatform = !TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform()) ? metaInfo.getApkCommentSubPlatform() : sub_platform;

        this.platform = realPlatform;
        // Has no fallback argument. When it is empty, the event methods that test it leave
        // channel_id out.
        this.channelId = metaInfo.getApkCommentChannelId();
        this.sub_platform = realSubPlatform;

        String dcUrlLocal = null;
        // Each branch takes the URL from the matching enum constant. A null node, or any other
        // constant, leaves dcUrlLocal null.
        if (dcServerNode == DcServerNode.US) {
            dcUrlLocal = DcServerNode.US.getDcUrl();
        } else if (dcServerNode == DcServerNode.QQ) {
            dcUrlLocal = DcServerNode.QQ.getDcUrl();
        } else if (dcServerNode == DcServerNode.CN) {
            dcUrlLocal = DcServerNode.CN.getDcUrl();
        } else if (dcServerNode == DcServerNode.TW) {
            dcUrlLocal = DcServerNode.TW.getDcUrl();

        }else if (dcServerNode == DcServerNode.QA1) {
            dcUrlLocal = DcServerNode.QA1.getDcUrl();
        } else if (dcServerNode == DcServerNode.QA2) {
            dcUrlLocal = DcServerNode.QA2.getDcUrl();
        }
        this.dcUrl = dcUrlLocal;

        // 启动发送dc数据线程
        Thread t = new Thread(new Runnable() {
            // Loops for the life of the process. Each pass either polls connectivity or drains the
            // queue and then blocks until a push. Any exception, including an interrupt during
            // sleep or wait, is swallowed and the loop goes on.
            public void run() {
                while (true) {
                    try {
                        // While offline the thread rechecks once a second instead of waiting on
                        // msgEvent. Sending therefore resumes within about a second of
                        // connectivity returning, even if no new event arrives.
                        if (!NetworkUtils.isConnect(app)) {
                            Thread.sleep(1000);
                            continue;
                        }
                        // Drains all queued data before the thread waits, so events pushed while
                        // the thread was offline or asleep go out in this pass.
                        sendDataToServer();
                        synchronized (msgEvent) {
                            // Skipping the wait when a push already set the flag means data pushed
                            // during sendDataToServer gets another send pass right away. Without
                            // this check, that data would stay queued until a later push.
                            if (!msgPending) {
                                msgEvent.wait();
                            }
                            // Cleared under the monitor, so the next push sets the flag again and
                            // the following pass sees it.
                            msgPending = false;
                        }
                    } catch (Exception e) {
                        // ignore it
                    }
                }
            }
        });

        // Daemon status lets the process exit even though the loop never returns.
        t.setDaemon(true);
        t.start();

        // Lifecycle listeners are registered only on API 14 and later. Below that there is no
        // heartbeat, no timed queue flush and no resume event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ApplicationLifeCycle lifeCycle = environment.getApplicationLifeCycle();
            AppActivityAdapter appActivityAdapter = new AppActivityAdapter();
            // One adapter object serves both listener kinds, so its task managers are shared
            // between application and activity callbacks.
            lifeCycle.addApplicationEventListener(appActivityAdapter);
            lifeCycle.addActivityEventListener(appActivityAdapter);
        }
    }

    /**
     * Goes through the BasicEnvironment singleton. It returns whatever agent the environment
     * holds, not necessarily the instance it is called from.
     */
    public static GspDcAgent getInstance() {
        return BasicEnvironment.getInstance().getDcAgent();
    }

    public void addDcCallback(DcCallback callback) {
        // Callbacks cannot be removed. Each one sees every event that dc() accepts, after that
        // event is queued.
        dcCallbacks.add(callback);
    }

    public String getPlatform() {
        return platform;
    }

    public String getSubPlatform() {
        return sub_platform;
    }

    public String getChannelId() {
        return channelId;
    }

    private void sendDataToServer() {
        List<DataQueue.Entry> sendList;
        // Sends one batch per iteration until the queue reports no data. A failed post ends the
        // loop and leaves the rest queued.
        while (queue.hasData()) {
            sendList = queue.getSendData();
            try {
                Map<String, String> postData = new HashMap<>();
                // Each post carries two form fields: the unique key, and the batch as one JSON
                // array text.
                postData.put("_uniq_key", uniqueKey);
                StringBuilder batchValue = new StringBuilder();
                for (DataQueue.Entry entry : sendList) {
                    if (batchValue.length() > 0) {
                        batchValue.append(',');
                    }
                    batchValue.append(entry.data);
                }
                batchValue.insert(0, "[");
                batchValue.append("]");

                postData.put("_batch_value", batchValue.toString());
                // Only a thrown exception counts as failure. The return value is not read, so any
                // normal return lets the batch be deleted.
                DataHelper.respFromPostDeflate(dcUrl, postData);
                // Delete runs only after the post returned. It is keyed by the index of the
                // batch's last entry.
                queue.delSendData(sendList.get(sendList.size() - 1).index);
            } catch (Exception e) {
                // On failure the batch stays queued. The sender then goes back to waiting on
                // msgEvent, so the next push, or a flag already pending, triggers the next
                // attempt.
                Log.e(TAG, "sendDataToServer() Unable to post data to dc", e);
                break;
            }
        }
    }

    // dc 发送之前
    // 带来类型的value都定义成String
    public void dc(int _ac_type, Map<String, String> params) {
        // params must be non-null and writable, because the shared fields are written into the
        // caller's own map. With an empty unique key nothing is queued and no callback runs.
        if (TextUtils.isEmpty(uniqueKey)) {
            Log.e(TAG, "unique_key is null, dc exit...");
            return;
        }

        Log.d(TAG, ">>>>>>>>>>>>>>> dc(" + _ac_type + ") begin >>>>>>>>>>>>>>>");

        // 基本参数
        params.put("_ac_type", String.valueOf(_ac_type));
        // These shared keys overwrite any same-named key the caller supplied. For example, a
        // caller's "time" is replaced by the value from getBeijingTimeStr().
        params.put("time", metaInfo.getBeijingTimeStr());
        params.put("gameversion", String.valueOf(metaInfo.getApkVersion()));
        params.put("dcsession_id", metaInfo.getSessionUuid());
        params.put("seq_id", String.valueOf(metaInfo.getSeq_id()));
        params.put("udid", metaInfo.getUdid());
        // Null or empty ids become "0", so these four keys always survive pushData's filter on
        // empty values.
        params.put("partition", getDefaultValue(metaHive.getGameZoneId(), "0"));
        params.put("server", getDefaultValue(metaHive.getGameServerId(), "0"));
        params.put("role_id", getDefaultValue(metaHive.getGameRoleId(), "0"));
        params.put("_user_id", getDefaultValue(metaHive.getGameUserId(), "0"));

        // Only types 1, 2 and 16 carry the device and platform profile, and those keys overwrite
        // any caller key with the same name.
        if (_ac_type == 1 || _ac_type == 2 || _ac_type == 16) {
            params.put("time_zone", Integer.toString(metaInfo.getTimeZone()));

            params.put("clienttype", metaInfo.getDeviceModel());
            params.put("clientversion", metaInfo.getOsVersion());
            // platform and sub_platform may be null here. pushData then leaves the key out of the
            // JSON.
            params.put("platform", platform);

            params.put("dcsdkver", DcConst.DCVER);

            params.put("sub_platform", sub_platform);
            params.put("wifi_mac", metaInfo.getWifiMac());
            params.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));

            String[] extras = metaInfo.getApkCommentFields();
            // Indexes 0 to 2 are never sent. Example: fields {"p","s","c","x","","y"} add extra_3
            // = "x" and extra_5 = "y"; index 4 is skipped because it is empty.
            for(int index = 3; index < extras.length; index ++) {
                if(TextUtils.isEmpty(extras[index])) {
                    continue;
                }

                params.put("extra_"+index, extras[index]);
            }
        }

        // The JSON text is built before the callbacks run, so a callback that changes the map does
        // not change the queued event.
        pushData(params);

        // Callbacks run on the caller's thread. An exception from one is not caught here, so it
        // reaches the caller of dc() and skips the later callbacks, even though the event is
        // already queued.
        for (DcCallback callback : dcCallbacks) {
            callback.dc(_ac_type, params);
        }
        Log.d(TAG, "<<<<<<<<<<<<<<<< dc(" + _ac_type + ") end <<<<<<<<<<<<<<<<");

    }

    /**
     * Example: "" or null gives the default "0", and "42" gives "42".
     */
    private String getDefaultValue(String value, String defaultValue) {
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    private void pushData(Map<String, String> params) {
        // With null params nothing is queued and the sender is not signalled.
        if (null != params) {
            final JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // A null or empty value leaves its key out instead of sending it empty. Every
                    // kept value passes through StringUtils.urlEnocdeUtf8 before it is stored. A
                    // failure on one entry is logged and skips only that entry.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        json.put(entry.getKey(), StringUtils.urlEnocdeUtf8(entry.getValue()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to put set json object, so wierd", e);
                }
            }

            // The push comes before the signal. A signal sent first could let the sender drain the
            // queue, then wait with this entry still unsent.
            queue.push(json.toString());

            // notify() wakes the sender thread if it is waiting on msgEvent; if it is not, the
            // pending flag makes it send again before it waits.
            synchronized (msgEvent) {
                msgPending = true;
                msgEvent.notify();
            }
        } else {
            Log.d(TAG, ">>>>>>>>>> GspDcmanager send params is null");
        }
    }

    /**
     * Parses a flat JSON object text into a map, reading each value with getString. Malformed
     * input is logged and yields null instead of throwing.
     */
    @SuppressWarnings("unused")
    private static Map<String, String> jsonToMap(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<?> keyIter = jsonObject.keys();
            Map<String, String> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                String key = keyIter.next().toString();
                String value = jsonObject.getString(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            Log.e(TAG, "jsonToMap() error,json:" + jsonString, e);
        }

        return null;
    }

    private String getEquipment() {
        // Maps the isJailbreak check to "crack" or "nocrack" for the equipment field that several
        // events carry.
        return metaInfo.isJailbreak() ? "crack" : "nocrack";
    }

    /**
     * The Dc type[110,300]. Not contain 110 and 300
     * The parameters for users defined
     */
    public void generalDc(int _ac_type, Map<String, String> params) {
        // Example: 110 and 300 are rejected and only logged, while 111 and 299 pass to dc(). The
        // same null and unique-key rules as dc() then apply.
        if (!validateAccType(_ac_type)) {
            Log.e(TAG, "<<<<<<<<<<<<<<<< generalDc(acc_type must b 110 to 300,not contain 110 and 300 " + _ac_type +") end <<<<<<<<<<<<<<<<");
            return;
        }

        dc(_ac_type, params);
    }

    private static boolean validateAccType(int acc_type) {
        // Exclusive on both ends, so the accepted range is 111 through 299.
        return (acc_type > 110 && acc_type < 300);
    }

    /**
     * Drives the heartbeat event 104 and timed queue flushes from lifecycle callbacks. Both task
     * managers share the agent's dcTimer.
     */
    private class AppActivityAdapter implements ApplicationLifeCycle.ActivityEventListener,
            ApplicationLifeCycle.ApplicationEventListener {
        /**
         * Each task the factory creates records its own start time when the object is built. Every
         * run reports the whole seconds since the last run, or since creation, and then resets.
         */
        private AppTaskManager heartbeatTaskManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                return new TimerTask() {
                    private long heartbeatStartTime = SystemClock.elapsedRealtime();

                    @Override
                    public void run() {
                        // Example: 65,400 ms elapsed gives cum_time 65, because integer division
                        // drops the 400 ms. elapsedRealtime keeps counting through deep sleep, so
                        // time asleep is included.
                        getInstance().dcUserOnline_104((SystemClock.elapsedRealtime() - heartbeatStartTime) / 1000);
                        // Reset after reporting, so the next interval is measured from here. The
                        // time spent inside the dc call counts toward the next report.
                        heartbeatStartTime = SystemClock.elapsedRealtime();
                    }
                };
            }
        }, DcConst.HEARTBEAT_PERIOD, DcConst.HEARTBEAT_PERIOD, true);

        /**
         * Writes the in-memory queue to file every PERSISTENT_INTERVAL, so queued events survive a
         * restart even while offline.
         */
        private AppTaskManager queueFlushTaskManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                return new TimerTask() {
                    @Override
                    public void run() {
                        queue.flushToFile();
                    }
                };
            }
        }, DcConst.PERSISTENT_INTERVAL, DcConst.PERSISTENT_INTERVAL, true);

        public AppActivityAdapter() {
            // The flush starts as soon as the agent is built, before any resume. The heartbeat
            // waits for the launch activity's creation or a resume.
            queueFlushTaskManager.schdule();
        }

        @Override
        public void onBackground() {
            // Both timers stop in the background. Events pushed then are not flushed by the timer
            // until onResume schedules it again.
            heartbeatTaskManager.cancel();
            queueFlushTaskManager.cancel();
        }

        @Override
        public void onResume() {
            // Event 2 is sent only for a known game user. Example: an id of "" or "0" skips the
            // event, while "1234" sends it with level 0 and gofront "1". The timers are
            // rescheduled in either case.
            if (!TextUtils.isEmpty(metaHive.getGameUserId()) && !"0".equalsIgnoreCase(metaHive.getGameUserId()) ) {
                GspDcAgent.this.dcActiveUser_2(0, true, null);
            }
            heartbeatTaskManager.schdule();
            queueFlushTaskManager.schdule();
        }

        @Override
        public void onStateChanged(Activity activity, ApplicationLifeCycle.ActivityState state, Bundle activityData) {
            // Only the Create state of the launch activity starts a session report. Other
            // activities and other states change nothing here.
            if (state == ApplicationLifeCycle.ActivityState.Create) {
                //dc:16
                if (ApplicationLifeCycle.isLaunchActivity(activity)) {
                    // Event 16 goes out before the heartbeat starts, so the first heartbeat
                    // interval is counted from about the session start.
                    getInstance().dcUserStart_16();
                    heartbeatTaskManager.schdule();
                    Log.d(TAG, "dcTimer add heartbeatTask ");
                }
            }
        }
    }


    /**
     * dc:11 代表用户当天首次激活游戏
     *
     * @param uaCategory
     *            用户激活类别
     * @param ua_market_src
     *            用户使用市场渠道激活游戏
     */
    public void dcUserActivate_11(UserActiveCategory uaCategory, String ua_market_src) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcUserActivate_11() begin >>>>>>>>>>>>>>>");
        // Event 11 is sent at most once per local storage lifetime. The stored flag is checked
        // here and written only after dc() has queued the event.
        String dcUserActivate = GspLocalStorage.getStringValueByKey(app,
                GspLocalStorage.KEY.dc_user_activate_11);
        if (!TextUtils.isEmpty(dcUserActivate)) {
            Log.d(TAG, "dc 11 has saved,function exit.");
            return;
        }

        // A null uaCategory leaves category as "". pushData drops the empty value, so the key is
        // absent from the event.
        Map<String, String> params = new HashMap<>();
        String category = "";
        if (uaCategory == UserActiveCategory.FIRST_OPEN) {
            category = "first_open";
        } else if (uaCategory == UserActiveCategory.MARKET) {
            category = "market";
        }
        params.put("category", category);
        params.put("install_key", metaInfo.getInstallKey());

        // src is added only for MARKET. A null ua_market_src is dropped by pushData as well.
        if (uaCategory == UserActiveCategory.MARKET) {
            params.put("src", ua_market_src);
        }
        params.put("mac", metaInfo.getMacAddress());
        params.put("equipment", getEquipment());

        params.put("serial_number", metaInfo.getSerialNumber());
        params.put("android_id", metaInfo.getUdid());
        params.put("simulator", metaInfo.isAndroidEmulator() ? "1" : "0");

        dc(11, params);
        // The flag check matches dc()'s early exit on an empty unique key. A call that dc()
        // dropped therefore does not block a later attempt.
        if (!TextUtils.isEmpty(uniqueKey)) {
            GspLocalStorage.setStringValueByKey(app,
                    GspLocalStorage.KEY.dc_user_activate_11, "true");
        }
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserActivate_11() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:12 代表游戏版本更新
     *
     * @param guCategory
     *            更新阶段，0为开始，其他为结束
     * @param gameversion1
     *            更新前的游戏版本
     * @param gameversion2
     *            更新后的游戏版本
     * @param interval
     *            更新时长
     */
    public void dcGameUpdate_12(int guCategory, String gameversion1,
                                String gameversion2, int interval) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcGameUpdate_12() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();
        String category;
        // Any non-zero value counts as end. For example, 1 and -1 both give "end".
        if (guCategory == 0) {
            category = "start";
        } else {
            category = "end";
        }
        params.put("category", category);
        params.put("gameversion1", gameversion1);
        params.put("gameversion2", gameversion2);
        params.put("interval", String.valueOf(interval));

        this.dc(12, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcGameUpdate_12() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:5 代表游戏加载时间
     *
     * @param viral_id
     *            邀请ID
     * @param step
     *            游戏加载步骤
     * @param is_new
     *            是否为新安装用户
     * @param interval
     *            加载时长
     */
    public void dcGameLoading_5(String viral_id, int step,
                                boolean is_new, int interval) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcGameLoading_5() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();
        params.put("viral_id", viral_id);
        params.put("install_key", metaInfo.getInstallKey());

        params.put("step", String.valueOf(step));
        // The boolean is sent as "1" or "0".
        params.put("is_new", is_new?"1":"0");
        params.put("interval", String.valueOf(interval));

        this.dc(5, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcGameLoading_5() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:1 遥测新用户上报
     *
     * @param params
     *            拓展参数
     */
    public void dcNewUser_1(Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcNewUser_1() begin >>>>>>>>>>>>>>>");
        // A fresh map keeps the caller's map unchanged. Caller extras are merged last and override
        // the built-in keys; for example, a caller "imei" replaces the device value. dc() then
        // overwrites shared and profile keys such as "platform".
        Map<String, String> _params = new HashMap<>();

        _params.put("install_key", metaInfo.getInstallKey());
        _params.put("mac", metaInfo.getMacAddress());
        _params.put("clientpixel", metaInfo.getResolution());
        _params.put("clientsize", metaInfo.getClientsize());
        _params.put("equipment", getEquipment());
        _params.put("networktype", NetworkUtils.getNetworkType(app));

        _params.put("serial_number", metaInfo.getSerialNumber());
        _params.put("android_id", metaInfo.getUdid());

        _params.put("browser", metaInfo.getBrowserUserAgent());
        _params.put("imei", metaInfo.getImei());
        _params.put("simulator", metaInfo.isAndroidEmulator() ? "1" : "0");

        // 市场相关
        if (!TextUtils.isEmpty(channelId)) {
            _params.put("channel_id", channelId);
        }

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(1, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcNewUser_1() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:2 遥测老用户上报
     *
     * @param loginCount
     *            用户当天第N次触发
     * @param gofront
     *            是否为切入游戏
     * @param params
     *            拓展参数
     */
    public void dcActiveUser_2(int loginCount, boolean gofront, Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcActiveUser_2() begin >>>>>>>>>>>>>>>");
        // Caller extras override built-in keys. Example: a caller map with "level" = "5" replaces
        // loginCount in the sent event.
        Map<String, String> _params = new HashMap<>();

        _params.put("install_key", metaInfo.getInstallKey());
        _params.put("mac", metaInfo.getMacAddress());
        _params.put("clientpixel", metaInfo.getResolution());
        _params.put("clientsize", metaInfo.getClientsize());
        _params.put("networktype", NetworkUtils.getNetworkType(app));

        _params.put("serial_number", metaInfo.getSerialNumber());
        _params.put("android_id", metaInfo.getUdid());

        _params.put("simulator", metaInfo.isAndroidEmulator() ? "1" : "0");
        // 用户当天第N次触发
        _params.put("level", String.valueOf(loginCount));

        // 市场相关
        if (!TextUtils.isEmpty(channelId)) {
            _params.put("channel_id", channelId);
        }

        if (gofront) {
            // Only a true value adds the key. When gofront is false, the event has no gofront
            // field at all.
            _params.put("gofront", "1");
        }

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(2, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcActiveUser_2() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:8 创建角色上报
     *
     * @param isFirstRole
     *            是否第一次创建角色
     * @param role_type
     *            角色的名字和ID(name_id|name_id)
     * @param level
     *            等级
     * @param params
     *            拓展参数
     */
    public void dcCreateRole_8(boolean isFirstRole, String role_type,
                               int level, Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcCreateRole_8() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        // The boolean is sent as "true" or "false", not the "1"/"0" form used for simulator and
        // is_new elsewhere.
        _params.put("first_role", String.valueOf(isFirstRole));
        _params.put("role_type", role_type);

        _params.put("install_key", metaInfo.getInstallKey());
        _params.put("mac", metaInfo.getMacAddress());
        _params.put("equipment", getEquipment());
        _params.put("networktype", NetworkUtils.getNetworkType(app));

        _params.put("serial_number", metaInfo.getSerialNumber());
        _params.put("android_id", metaInfo.getUdid());

        // A caller's "level" in params replaces this value, because the merge comes after it.
        _params.put("level", String.valueOf(level));

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(8, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcCreateRole_8() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:9 遥测用户状态上报
     *
     * @param is_new
     *            是否新用户
     * @param vip_level
     *            VIP等级
     * @param game_coin
     *            游戏内货币
     * @param happy_coin
     *            乐元
     * @param level
     *            等级
     * @param friendship
     *            友情点
     * @param energy
     *            体力
     * @param exp
     *            经验值
     * @param friend_num
     *            好友数量
     * @param friend_active_num
     *            活跃好友数量
     * @param login_num
     *            登入次数
     * @param total_num
     *            总次数
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param params
     *            拓展参数
     */
    public void dcUserStatus_9(boolean is_new, int vip_level, int game_coin,
                               int happy_coin, int level, int friendship, int energy, int exp,
                               int friend_num, int friend_active_num, int login_num,
                               int total_num, int current_stage, int high_stage,
                               Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcUserStatus_9() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        // Sent as "true" or "false", unlike dcGameLoading_5, which sends is_new as "1" or "0".
        _params.put("is_new", String.valueOf(is_new));
        _params.put("vip_level", String.valueOf(vip_level));

        _params.put("game_coin", String.valueOf(game_coin));
        _params.put("happy_coin", String.valueOf(happy_coin));
        _params.put("level", String.valueOf(level));

        _params.put("friendship", String.valueOf(friendship));

        _params.put("energy", String.valueOf(energy));
        _params.put("exp", String.valueOf(exp));
        _params.put("friend_num", String.valueOf(friend_num));

        _params.put("friend_active_num",
                String.valueOf(friend_active_num));

        _params.put("login_num", String.valueOf(login_num));
        _params.put("total_num", String.valueOf(total_num));

        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));

        // Extras are merged after the fixed counters, so a caller key such as "exp" overrides the
        // argument.
        if (null != params) {
            _params.putAll(params);
        }

        this.dc(9, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserStatus_9() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:15 新手引导指定步骤完成时上报
     *
     * @param step_num
     *            指定的步骤编号
     */
    public void dcStepOfTutorial_15(int step_num) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcStepOfTutorial_15() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();
        // The event has only the step plus dc()'s shared fields.
        params.put("step", String.valueOf(step_num));

        this.dc(15, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcStepOfTutorial_15() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:3 玩家完成新手引导时上报
     */
    public void dcTutorial_3() {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcTutorial_3() begin >>>>>>>>>>>>>>>");
        // The map is empty, so the event has only the fields dc() adds.
        Map<String, String> params = new HashMap<>();

        this.dc(3, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcTutorial_3() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:4 玩家升级时触发
     *
     * @param lv1
     *            等级1
     * @param lv1_exp
     *            等级1的经验值
     * @param lv2
     *            等级2
     * @param lv2_exp
     *            等级2的经验值
     * @param source
     *            发起升级操作来源
     * @param date_time
     *            时间选择
     * @param module
     *            模块
     */
    public void dcLevelUp_4(int lv1, int lv1_exp, int lv2, int lv2_exp,
                            String source, String date_time, String module) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcLevelUp_4() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();

        // Null string arguments among source, date_time and module are dropped by pushData.
        params.put("lv1", String.valueOf(lv1));
        params.put("lv1_exp", String.valueOf(lv1_exp));
        params.put("lv2", String.valueOf(lv2));
        params.put("lv2_exp", String.valueOf(lv2_exp));
        params.put("source", source);
        params.put("date_time", date_time);
        params.put("module", module);

        this.dc(4, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcLevelUp_4() end <<<<<<<<<<<<<<<<");
    }

    /***********************
     * 用户产出消耗信息收集
     ************************
     */

    /**
     * dc:71 货币消费上报
     *
     * @param activity_id
     *            活动ID
     * @param category
     *            游戏内类别
     * @param item_id
     *            商品编号
     * @param item_name
     *            商品名称
     * @param cost
     *            消耗数量
     * @param revenue_cost
     *            实际消耗数量
     * @param num
     *            购买数量
     * @param coin1
     *            游戏内货币1
     * @param coin2
     *            游戏内货币2
     * @param currency
     *            货币类型
     * @param main_account
     *            主账户
     * @param second_account
     *            副账户
     * @param level
     *            等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            模式或阶段
     * @param params
     *            拓展参数
     */
    public void dcCoinConsume_71(String activity_id, String category,
                                 String item_id, String item_name, int cost, int revenue_cost,
                                 int num, int coin1, int coin2, String currency,
                                 float main_account, float second_account, int level, int current_stage,
                                 int high_stage, int stage_mode, Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcCoinConsume_71() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        // Null string fields are left out of the JSON. The float accounts are sent in Java float
        // text; for example, 1.5f becomes "1.5".
        _params.put("activity_id", activity_id);
        _params.put("category", category);
        _params.put("item_id", item_id);
        _params.put("item_name", item_name);
        _params.put("cost", String.valueOf(cost));
        _params.put("revenue_cost", String.valueOf(revenue_cost));
        _params.put("num", String.valueOf(num));
        _params.put("coin1", String.valueOf(coin1));
        _params.put("coin2", String.valueOf(coin2));
        _params.put("currency", currency);
        _params.put("main_account", String.valueOf(main_account));
        _params.put("second_account", String.valueOf(second_account));

        _params.put("level", String.valueOf(level));
        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));
        _params.put("stage_mode", String.valueOf(stage_mode));

        // Extras override any fixed key of the same name, such as "currency".
        if (null != params) {
            _params.putAll(params);
        }

        this.dc(71, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcCoinConsume_71() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:72 货币产出上报
     *
     * @param module
     *            模块
     * @param category
     *            游戏内类别
     * @param item_id
     *            商品编号
     * @param item_name
     *            商品名称
     * @param cost
     *            消耗数量
     * @param num
     *            购买数量
     * @param coin1
     *            游戏内货币1
     * @param coin2
     *            游戏内货币2
     * @param currency
     *            货币类型
     * @param level
     *            等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            模式或阶段
     * @param params
     *            拓展参数
     */
    public void dcCoinGain_72(String module, String category, String item_id,
                              String item_name, int cost, int num, int coin1, int coin2,
                              String currency, int level, int current_stage, int high_stage,
                              int stage_mode, Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcCoinGain_72() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        // Holds the same fields as event 71 except activity_id, revenue_cost and the two account
        // amounts, with module in front.
        _params.put("module", module);
        _params.put("category", category);
        _params.put("item_id", item_id);
        _params.put("item_name", item_name);
        _params.put("cost", String.valueOf(cost));
        _params.put("num", String.valueOf(num));
        _params.put("coin1", String.valueOf(coin1));
        _params.put("coin2", String.valueOf(coin2));
        _params.put("currency", currency);

        _params.put("level", String.valueOf(level));
        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));
        _params.put("stage_mode", String.valueOf(stage_mode));

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(72, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcCoinGain_72() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:102 道具获取上报
     *
     * @param category
     *            游戏内类别
     * @param item_id
     *            道具编号
     * @param item_name
     *            道具名称
     * @param source
     *            来源
     * @param num
     *            数量
     * @param level
     *            等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            模式或阶段
     * @param params
     *            拓展参数
     */
    public void dcItemGain_102(String category, String item_id,
                               String item_name, String source, int num, int level,
                               int current_stage, int high_stage, int stage_mode,
                               Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcItemGain_102() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        _params.put("category", category);
        _params.put("item_id", item_id);
        _params.put("item_name", item_name);
        _params.put("source", source);
        _params.put("num", String.valueOf(num));

        _params.put("level", String.valueOf(level));
        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));
        _params.put("stage_mode", String.valueOf(stage_mode));

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(102, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcItemGain_102() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:103 道具使用上报
     *
     * @param category
     *            游戏内类别
     * @param item_id
     *            道具编号
     * @param item_name
     *            道具名称
     * @param use
     *            使用道具（值为 normal或free）
     * @param num
     *            数量
     * @param level
     *            等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            模式或阶段
     * @param params
     *            拓展参数
     */
    public void dcItemUse_103(String category, String item_id,
                              String item_name, String use, int num, int level,
                              int current_stage, int high_stage, String stage_mode,
                              Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcItemUse_103() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        // stage_mode is a String here, unlike the int taken by the other item and coin events.
        _params.put("category", category);
        _params.put("item_id", item_id);
        _params.put("item_name", item_name);
        _params.put("use", use);
        _params.put("num", String.valueOf(num));

        _params.put("level", String.valueOf(level));
        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));
        _params.put("stage_mode", String.valueOf(stage_mode));

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(103, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcItemUse_103() end <<<<<<<<<<<<<<<<");
    }

    /**
     * Shared body for events 98 and 99. The fixed stage_first key marks these events, and there is
     * no parameter for caller extras.
     */
    private void dcStageFirst(boolean result, boolean use_item,
                              int level, int current_stage, int high_stage, int stage_mode,
                              int stage_time, int ac_type) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcStageFirst_" + ac_type + " begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        _params.put("stage_first", "stage_first");
        // Booleans are sent as "1" or "0".
        _params.put("result", result ? "1" : "0");
        _params.put("use_item", use_item ? "1" : "0");
        _params.put("level", String.valueOf(level));

        _params.put("current_stage", String.valueOf(current_stage));
        _params.put("high_stage", String.valueOf(high_stage));
        _params.put("stage_mode", String.valueOf(stage_mode));
        _params.put("stage_time", String.valueOf(stage_time));

        this.dc(ac_type, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcStageFirst_" + ac_type + "() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:98 开始关卡上报
     *
     * @param result
     *            游戏结果
     * @param use_item
     *            是否使用道具
     * @param level
     *            玩家等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            关卡模式
     * @param stage_time
     *            触发关卡时间
     */
    public void dcStageFirst_98(boolean result, boolean use_item,
                                int level, int current_stage, int high_stage, int stage_mode,
                                int stage_time) {
        // Start-of-stage report; only the ac type 98 differs from event 99.
        this.dcStageFirst(result, use_item, level, current_stage, high_stage,
                stage_mode, stage_time, 98);
    }

    /**
     * dc:99 结束关卡上报
     *
     * @param result
     *            游戏结果
     * @param use_item
     *            是否使用道具
     * @param level
     *            玩家等级
     * @param current_stage
     *            当前关卡
     * @param high_stage
     *            最高关卡
     * @param stage_mode
     *            关卡模式
     * @param stage_time
     *            触发关卡时间
     */
    public void dcStageFirst_99(boolean result, boolean use_item,
                                int level, int current_stage, int high_stage, int stage_mode,
                                int stage_time) {
        // End-of-stage report, with ac type 99 and the same fields as event 98.
        this.dcStageFirst(result, use_item, level, current_stage, high_stage,
                stage_mode, stage_time, 99);
    }

    /**
     * dc:104 在线时长上报
     *
     * @param cum_time
     *            累计时长
     */
    public void dcUserOnline_104(long cum_time) {
        Log.d(TAG,
                ">>>>>>>>>>>>>>> dcUserOnline_104() begin >>>>>>>>>>>>>>>");
        // The heartbeat task calls this with whole seconds since its last run, and it can also be
        // called directly.
        Map<String, String> _params = new HashMap<>();
        _params.put("mac", metaInfo.getMacAddress());
        _params.put("equipment", getEquipment());
        _params.put("networktype", NetworkUtils.getNetworkType(app));
        _params.put("cum_time", String.valueOf(cum_time));

        this.dc(104, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserOnline_104() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:101 用户浏览轨迹上报
     *
     * @param category
     *            游戏类别
     * @param sub_category
     *            子类别
     * @param params
     *            拓展参数
     */
    public void dcUserTrack_101(String category, String sub_category,
                                Map<String, String> params) {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcUserTrack_101() begin >>>>>>>>>>>>>>>");
        // Extras merged after category and sub_category override them when the keys match.
        Map<String, String> _params = new HashMap<>();
        _params.put("category", category);
        _params.put("sub_category", sub_category);

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(101, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserTrack_101() end <<<<<<<<<<<<<<<<");
    }

    /**
     * 用户走到LaunchActivity时候调用dc:16
     * category:11 代表首次调用（本地尚未保存启动标记）
     * category:2 代表之后的调用
     */
    public void dcUserStart_16() {
        Log.d(TAG, ">>>>>>>>>>>>>>> dcUserActivate_16() begin >>>>>>>>>>>>>>>");
        // category is "11" when the stored flag is absent and "2" afterwards. The flag is stored
        // before dc() runs, so it is set even when dc() drops the event for an empty unique key.
        String dc_start_flag = GspLocalStorage.getStringValueByKey(app,
                GspLocalStorage.KEY.dc_start_16);

        Map<String, String> params = new HashMap<>();
        String category;
        if (!TextUtils.isEmpty(dc_start_flag)) {
            category = "2";
        } else { // 程序启动，首次调用
            GspLocalStorage.setStringValueByKey(app,
                    GspLocalStorage.KEY.dc_start_16, "true");
            category = "11";
        }

        params.put("category", category);
        params.put("install_key", metaInfo.getInstallKey());
        params.put("mac", metaInfo.getMacAddress());
        params.put("equipment", getEquipment());
        params.put("serial_number", metaInfo.getSerialNumber());
        params.put("android_id", metaInfo.getUdid());
        params.put("simulator", metaInfo.isAndroidEmulator() ? "1" : "0");

        // 市场相关
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channel_id", channelId);
        }

        this.dc(16, params);

        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserActivate_16() end <<<<<<<<<<<<<<<<");

    }

    /**
     * dc:13 广告点击
     */
    public void dc_adClick_13() {
        Log.d(TAG, ">>>>>>>>>>>>>>> dc_adActive_13() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();
        params.put("mac", metaInfo.getMacAddress());
        params.put("serial_number", metaInfo.getSerialNumber());
        params.put("android_id", metaInfo.getUdid());
        // Added unconditionally. An empty channel id is still dropped by pushData, so the outcome
        // matches the conditional form used in other events.
        params.put("channel_id", channelId);

        this.dc(13, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dc_adClick_13() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:110 玩家参与活动上报
     *
     * @param activity_id
     *            活动ID
     * @param category
     *            游戏内分类
     * @param sub_category
     *            子分类
     * @param item_id
     *            道具编号
     * @param num
     *            消耗数量
     * @param provide_itemid
     *            提供道具ID
     * @param provide_num
     *            提供道具数量
     * @param level
     *            等级
     * @param params
     *            拓展参数
     */
    public void dcActivity_110(String activity_id, String category,
                               String sub_category, String item_id, int num, String provide_itemid,
                               int provide_num, int level, Map<String, String> params) {
        // Type 110 goes straight to dc(), so the 111 to 299 check in generalDc does not apply.
        Log.d(TAG, ">>>>>>>>>>>>>>> dcActivity_110() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();

        _params.put("activity_id", activity_id);
        _params.put("category", category);
        _params.put("sub_category", sub_category);
        _params.put("item_id", item_id);
        _params.put("num", String.valueOf(num));
        _params.put("provide_itemid", provide_itemid);
        _params.put("provide_num", String.valueOf(provide_num));
        _params.put("level", String.valueOf(level));
        _params.put("android_id", metaInfo.getUdid());

        if (null != params) {
            _params.putAll(params);
        }

        this.dc(110, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcActivity_110() end <<<<<<<<<<<<<<<<");
    }

    /*********************************************
     * 推送系统用户反馈收集
     *****************
     *
     */
    /**
     * dc:88 用户收到推送系统触发的消息 dc:89 用户点击推送系统消息建，触发游戏内客户端监听，游戏打开
     */
    private void dcReceiveNotification(String viral_id, int _ac_type) {
        // Events 88 and 89 carry identical fixed fields and differ only in ac type. A null
        // viral_id is dropped by pushData.
        Log.d(TAG, ">>>>>>>>>>>>>>> dcReceiveNotification" + _ac_type + "() begin >>>>>>>>>>>>>>>");
        Map<String, String> params = new HashMap<>();

        // 通知
        params.put("category", "noti");
        params.put("sub_category", "noti_enter");
        params.put("type", "notification");
        params.put("viral_id", viral_id);
        params.put("src", "notification_1");

        this.dc(_ac_type, params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcReceiveNotification_" + _ac_type + "() end <<<<<<<<<<<<<<<<");
    }

    /**
     * dc:88 用户收到推送系统触发的消息
     */
    public void dcReceiveNotification_88(String viral_id) {
        dcReceiveNotification(viral_id, 88);
    }

    /**
     * dc:89 用户点击推送系统消息
     */
    public void dcOnclickNotification_89(String viral_id) {
        dcReceiveNotification(viral_id, 89);
    }

    public enum GameUpdateCategory {
        START, END;
    }

    /**
     * dcUserActivate_11 maps FIRST_OPEN to "first_open" and MARKET to "market". Only MARKET also
     * adds src.
     */
    public enum UserActiveCategory {
        FIRST_OPEN, MARKET;
    }

    /**
     * Receives the same map that dc() queued, with the shared fields already added, on the thread
     * that called dc().
     */
    public interface DcCallback {
        void dc(int _ac_type, Map<String, String> params);
    }

    /**
     * dc:81 用户退出时上报，此条数据用于统计游戏界面停留时长
     *
     * @param ts
     *            开始时间戳
     * @param te
     *            结束时间戳
     * @param ti
     *            停留时长
     * @param params
     *            拓展参数
     */

    public void dcUserLogout_81(long ts, long te, long ti,
                                Map<String, String> params) {
        // Extras are merged after ts, te and ti, so same-named caller keys replace them.
        Log.d(TAG, ">>>>>>>>>>>>>>> dcUserLogout_81() begin >>>>>>>>>>>>>>>");
        Map<String, String> _params = new HashMap<>();
        // String concatenation gives decimal text; for example, 1500 becomes "1500".
        _params.put("ts", "" + ts);
        _params.put("te", "" + te);
        _params.put("ti", "" + ti);
        if (null != params) {
            _params.putAll(params);
        }
        this.dc(81, _params);
        Log.d(TAG, "<<<<<<<<<<<<<<<< dcUserLogout_81() end <<<<<<<<<<<<<<<<");
    }
}
