/*
 * A single shared instance, once started, runs a daemon loop. The loop reports device details to a
 * server once, then every 10 seconds asks for the latest build version of this package. When a new
 * version appears, it posts a dialog to the thread that created the instance; choosing Yes
 * downloads the APK to a temp folder and opens the package installer. The volatile isStop flag is
 * shared between the caller's thread and the loop. currentLatest and runningTime belong to the
 * loop thread, and the session id stays fixed for the life of the instance.
 */
package com.selmelio.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.selmelio.android.utils.HttpUtil;
import com.selmelio.android.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class CIServiceHelper implements Runnable {
    static final String TAG = CIServiceHelper.class.getName();
    /**
     * The first init call fixes context and baseUrl; later calls return this same object.
     */
    private static CIServiceHelper instance;
    private Context context;
    private String baseUrl;
    private String session;
    /**
     * The last version already shown in a dialog, which keeps the same version from being
     * announced every 10 seconds.
     */
    private String currentLatest;
    private Handler uiThreadHandler;
    /**
     * Volatile because stopService writes it from another thread while the loop reads it. It
     * starts true, so the service counts as stopped until startService.
     */
    private volatile boolean isStop;


    static final int SLEEP_INTERVAL = 10000; //Sleep 10 seconds between each check

    /**
     * Milliseconds slept so far, reported to the server in seconds. It is not reset when the
     * service is restarted.
     */
    private int runningTime;


    /**
     * Returns null until init has been called.
     */
    public static CIServiceHelper getInstance() {
        return instance;
    }

    @SuppressLint("DefaultLocale")
    private CIServiceHelper(Context context, String baseUrl) {
        this.context = context;
        this.runningTime = 0;

        this.baseUrl = baseUrl;
        this.session = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        this.uiThreadHandler = new Handler();
        this.isStop = true;
    }


    /**
     * Arguments of calls after the first are ignored; the existing instance is returned unchanged.
     */
    public static CIServiceHelper init(Context context, String baseUrl) throws Exception {
        if (instance == null) {
            instance = new CIServiceHelper(context, baseUrl);
        }
        return instance;
    }

    public boolean isServiceStop() {
        return isStop;
    }

    /**
     * Each call starts its own daemon thread, so it should be called only while the service is
     * stopped. A daemon thread does not keep the process alive.
     */
    public void startService() {
        if (baseUrl != null && baseUrl.length() > 0) {
            Log.d(TAG, "Starting Bundle Helper, baseUrl=" + baseUrl);
            isStop = false;
            Thread serviceThread = new Thread(this);
            serviceThread.setDaemon(true);
            serviceThread.start();
        } else {
            Log.d(TAG, "Bundle Helper can't be started because no url setting in config");
        }
    }

    /**
     * The loop notices the flag only after its current check and sleep, so stopping can take up to
     * 10 seconds.
     */
    public void stopService() {
        isStop = true;
    }

    /**
     * A dialog appears only for a non-empty reply that differs from the installed version and from
     * the last announced one. Example: installed 1.0, server replies 1.1 gives one dialog; further
     * 1.1 replies are skipped, and a reply of 1.0 shows nothing.
     */
    private void processApkVersionUpdate() {
        String latest = getLatestVersion();
        if (!StringUtil.isEmpty(latest) && !latest.equals(MetaInfo.getApkVersion()) && !latest.equals(currentLatest)) {
            currentLatest = latest;
            Log.d(TAG, "New version coming:" + latest);
            showDownloadDialogInBackground(latest);
            Log.d(TAG, "after pop new version dialog:" + latest);
        }


    }

    @Override
    public void run() {
        sendLoginInfo();
        // Cleared on every start, so a restarted service announces the current latest version
        // again.
        currentLatest = null;
        while (!isStop) {
            //do apk version check
            processApkVersionUpdate();

            //sleep SLEEP_INTERVAL to avoid too busy
            try {
                // An interrupted sleep is ignored; only isStop ends the loop.
                Thread.sleep(SLEEP_INTERVAL);
            } catch (Exception e) {
            }

            // After three passes runningTime is 30000, sent as time=30.
            runningTime += SLEEP_INTERVAL;
        }
    }


    /**
     * Only the dialog-building is posted. The Handler runs it on the thread whose looper it was
     * created with, and context must be able to host a dialog there.
     */
    private void showDownloadDialogInBackground(final String version) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("New version arrival")
                        .setMessage("New version '" + version + "' has been built, do you want to download it?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openIntentToDownload(version);
                            }

                        }).setNegativeButton("No", null).show();
            }
        });
    }


    /**
     * Returns an empty string if encoding throws.
     */
    static String urlEncode(String value) {
        String ret = "";
        try {
            ret = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Only machine type, device name and model are URL-encoded; the other values go into the query
     * as they are. The MAC address is sent twice, as mac and as hw.udid.
     */
    public void sendLoginInfo()
    {
        //track user info
        String url = baseUrl + "/create_udid.php?project=" + MetaInfo.getPackageName()
                + "&mac=" + MetaInfo.getMacAddress()
                + "&version=" + MetaInfo.getApkVersion()
                + "&hw.udid=" + MetaInfo.getMacAddress()
                + "&os.language=" + MetaInfo.getLanguage()
                + "&hw.machine=" + urlEncode(MetaInfo.getMachineType())
                + "&user.deviceName=" + urlEncode(MetaInfo.getDeviceName())
                + "&os.version=" + MetaInfo.getOsVersion()
                + "&os.isJailbreak=" + (MetaInfo.isJailbreak() ? 1 : 0)
                + "&hw.model=" + urlEncode(MetaInfo.getDeviceModel())
                + "&os.countrycode=" + MetaInfo.getCountry();

        try {
            HttpUtil.get(url);
        } catch (IOException e) {
            Log.e(TAG, "Unable to sendLoginInfo to " + url, e);
        }
    }

    /**
     * Returns the server's response body, or null on any failure. processApkVersionUpdate treats
     * null the same as an empty reply.
     */
    public String getLatestVersion() {
        String url = baseUrl + "/latestversion_session.php?project=" + MetaInfo.getPackageName() + "&session="
                + session + "&mac=" + MetaInfo.getMacAddress() + "&version=" + MetaInfo.getApkVersion() +
                "&time=" + runningTime / 1000;

        String latest = null;
        try {
            latest = HttpUtil.get(url);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to download latest version from " + url, ex);
        }
        return latest;
    }


    /**
     * Returns null unless external storage is mounted.
     */
    public static String getSDCardRoot() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Falls back to the app's files folder when no external storage is mounted.
     */
    private String getSDCardPath() {
        String sdroot = getSDCardRoot();
        if (sdroot == null || sdroot.length() == 0) {
            sdroot = MetaInfo.getFilesDir();
        }
        return sdroot + "/tmp/poseidon";
    }

    private static void showDialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).show();

    }

    /**
     * The APK is saved as <temp>/<package>.apk, so every version downloads to the same path. The
     * remote URL has the form baseUrl/projects/<package>/<version>/<package>.apk.
     */
    private void openIntentToDownload(String version) {
        File tempSDDir = new File(getSDCardPath());
        if (!tempSDDir.exists()) {
            if (!tempSDDir.mkdirs()) {
                showDialog(context, "New version download failure", "Unable to mkdir temp folders for downloading");
                return;
            }
        }
        String apkFile = getSDCardPath() + "/" + MetaInfo.getPackageName() + ".apk";
        String url = baseUrl + "/projects/" + MetaInfo.getPackageName() +
                "/" + version + "/" + MetaInfo.getPackageName() + ".apk";


        try {
            new DownloadApkTask(context, url, apkFile).execute();
        } catch (Exception ex) {
            Log.e(TAG, "Unable to download version apk file from " + url, ex);
        }
    }

    /**
     * Holds its own context, url and target path; params passed to execute are not used.
     */
    static class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private String url;
        private String file;

        public DownloadApkTask(Context context, String url, String file) {
            this.context = context;
            this.url = url;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean downloadSuccess = false;
            try {
                HttpUtil.download(url, file);
                downloadSuccess = true;
            } catch (Exception ex) {
                Log.e(TAG, "Unable to download latest version apk", ex);
            }
            return downloadSuccess;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                showDialog(context, "New version download failure", "Unable to download apk from " + url);
            }
        }

    }


}
