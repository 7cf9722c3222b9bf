/*
 * Launches GameActivity under Robolectric and checks the app's startup duties. These are the
 * uncaught-exception handler that writes a crash record and exits, the preference for config.json
 * in the files folder over the APK's copy, the bundle_version marker, asset extraction, cache
 * cleaning, and the app strings served by HeContext. Several tests work in the app's data folder,
 * the parent of getFilesDir, where error, lib and Caches sit beside files.
 */
package com.selmelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.selmelio.android.utils.FileUtils;
import com.selmelio.gsp.android.utils.ContextUtils;

import game.AppRestart;
import game.GameActivity;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static GameActivity launch() {
        // setup drives the activity through create, start and resume, so the activity's launch
        // work has finished when it returns.
        return Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void uncaughtExceptionWritesACrashRecordAndExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        // No crash record exists before the thread below fails.
        assertEquals(0, FileUtils.getNumErrorFiles());
        final int[] exitStatus = {-1};
        // Only the handler's System.exit(1) is stopped, so the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps setSecurityManager(null) in the finally block
            // working.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is kept for the assertion, and the exception stops the exit from
                // going ahead.
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("bad call");
            }, "GLThread 7");
            thread.start();
            // The uncaught handler runs on the dying thread before that thread ends, so join
            // returns only after the record is written.
            thread.join();
        } finally {
            // Removing the manager in finally means a failed step cannot leave exits blocked for
            // later tests.
            System.setSecurityManager(null);
        }
        assertEquals(1, exitStatus[0]);
        File[] records = new File(app.getFilesDir().getParentFile(), "error").listFiles();
        assertEquals(1, records.length);
        String name = records[0].getName();
        assertTrue(name, name.matches("ANDROID_JAVA_\\d+\\.crash"));
        // Stripping the non-digits from a name such as ANDROID_JAVA_123.crash leaves 123, the
        // number compared with the clock below.
        long seconds = Long.parseLong(name.replaceAll("\\D", ""));
        // The number must be within ten seconds of now counted in seconds, so the name carries the
        // crash time in Unix seconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 10);
        assertTrue(FileUtils.readFileToString(records[0])
                .startsWith("GLThread 7 crashed\njava.lang.IllegalStateException: bad call"));
        assertEquals(1, FileUtils.getNumErrorFiles());
    }

    @Test
    public void configInFilesFolderWinsAndABrokenOneStillLetsTheAppStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before any file is written, the channel comes from the config in the APK.
        assertEquals("he", GameConfig.getInstance().getChannelName());
        File config = new File(app.getFilesDir(), "config.json");
        FileUtils.writeStringToFile(config, "{\"channel\": \"mi\", \"screen_orientation\": \"Landscape\","
                + " \"payment_params\": {\"unicom\": \"u2\", \"MOBILE_MARKET\": {\"app_id\": \"3\"}}}");
        // init runs again so that the new file is read. The payment_params keys come back in upper
        // case, and a plain string value becomes a map under paycode.
        GameConfig.init(app);
        assertEquals("mi", GameConfig.getInstance().getChannelName());
        assertTrue(GameConfig.getInstance().isLandscape());
        Map<?, ?> params = ReflectionHelpers.getField(PaymentSupport.getInstance(), "paymentParams");
        assertEquals(Map.of("paycode", "u2"), params.get("UNICOM"));
        assertEquals(Map.of("app_id", "3"), params.get("MOBILE_MARKET"));

        // A broken one gives way to the config in the apk.
        FileUtils.writeStringToFile(config, "{\"channel\": ");
        AppRestart.restart(app);
        assertEquals("he", GameConfig.getInstance().getChannelName());
        // The error is logged with GameConfig's class name as its tag.
        assertTrue(ShadowLog.getLogsForTag(GameConfig.class.getName()).stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("config.json file in sdcard broken")));
        GameActivity activity = launch();
        // A launch after the restart still registers the new activity with HeContext.
        assertSame(activity, HeContext.getActivity());
    }

    @Test
    public void bundleVersionAssetsAndCacheCleaning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File version = new File(app.getFilesDir(), "bundle_version");
        // With no bundle_version in the files folder, the version counts as changed.
        assertTrue(ApplicationHelper.isVersionChanged(app));
        ApplicationHelper.writeBundleVersion(app);
        assertEquals(ApplicationHelper.getAssetFileContent(app, "bundle_version"), FileUtils.readFileToString(version));
        assertFalse(ApplicationHelper.isVersionChanged(app));
        // Content unlike the asset's, here 0.9.0, counts as changed, and so does a missing file
        // after clearBundleVersion.
        FileUtils.writeStringToFile(version, "0.9.0\n");
        assertTrue(ApplicationHelper.isVersionChanged(app));
        ApplicationHelper.clearBundleVersion(app);
        assertFalse(version.exists());
        assertTrue(ApplicationHelper.isVersionChanged(app));
        assertTrue(ApplicationHelper.extractAsset(app, "config.json"));
        assertEquals(ApplicationHelper.getAssetFileContent(app, "config.json"),
                FileUtils.readFileToString(new File(app.getFilesDir(), "config.json")));
        // A missing asset returns false and leaves no empty file behind.
        assertFalse(ApplicationHelper.extractAsset(app, "no_such_asset"));
        assertFalse(new File(app.getFilesDir(), "no_such_asset").exists());

        File data = app.getFilesDir().getParentFile();
        // Kept are the files and lib folders, error records, the activity subfolders of
        // Caches/resource and Caches/scripts, and other Caches folders such as other.
        String[] kept = {"files/bundle_version", "lib/a.so", "error/b.crash", "Caches/resource/activity/c.png",
                "Caches/scripts/activity/d.lua", "Caches/other/e.lua"};
        // Deleted are loose files in the data folder, the contents of other top-level folders such
        // as app_x, and anything in Caches/resource or Caches/scripts outside their activity
        // folders.
        String[] deleted = {"f.txt", "app_x/g/h.txt", "Caches/resource/i/j.png", "Caches/resource/k.png",
                "Caches/scripts/l.lua"};
        // Each file's text is its own path, and ensureFolder creates its parents first.
        for (String[] paths : new String[][] {kept, deleted}) {
            for (String path : paths) {
                File file = new File(data, path);
                FileUtils.ensureFolder(file.getParentFile());
                FileUtils.writeStringToFile(file, path);
            }
        }
        assertTrue(ApplicationHelper.cleanCaches(app));
        for (String path : kept) {
            assertTrue(path, new File(data, path).exists());
        }
        for (String path : deleted) {
            assertFalse(path, new File(data, path).exists());
        }
        // Other top-level folders are emptied but stay; cache subfolders go entirely.
        assertEquals(0, new File(data, "app_x").list().length);
        assertFalse(new File(data, "Caches/resource/i").exists());
    }

    @Test
    public void appInfoComesFromThePinnedStrings() {
        GameActivity activity = launch();
        assertEquals("Animal Game", HeContext.getAppName());
        assertEquals("Selmelio", HeContext.getProviderName());
        assertEquals("400-000-0000", HeContext.getFCTel());
        // The user id and the cmgame flag are read back unchanged from their setters.
        HeContext.setUserId("10086");
        HeContext.setCmgame(true);
        assertEquals("10086", HeContext.getUserId());
        assertTrue(HeContext.getCmgame());
        // getResIdByString finds the id by resource type and name, and returns 0 for a name with
        // no resource.
        assertEquals(com.selmelio.android.libhebase.R.string.animal_fc_tel,
                ContextUtils.getResIdByString(activity, "string", "animal_fc_tel"));
        assertEquals(0, ContextUtils.getResIdByString(activity, "string", "no_such_string"));
    }
}
