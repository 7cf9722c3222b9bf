/*
 * Builds small zip files, points the application's sourceDir at them, and checks the code that
 * reads the installed APK. That code parses the base64 zip comment into channel and
 * data-collection platform fields, picks and extracts the native engine library by ABI, and reads
 * text entries through ZipExtractor. After the comment changes, AppRestart.restart runs before the
 * singleton getters are checked.
 */
package com.selmelio.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import com.selmelio.android.utils.FileUtils;
import com.selmelio.gsp.android.GspMetaInfo;
import com.selmelio.gsp.android.dc.GspDcAgent;

import game.AppRestart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApkTest {

    /**
     * Makes a zip with the given comment and entries the app's APK. Each entry holds its own name,
     * or the given bytes.
     */
    private static void apk(Application app, String comment, byte[] content, String... entries) throws IOException {
        File file = File.createTempFile("game", ".apk", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(content != null ? content : entry.getBytes(UTF_8));
            }
            zip.setComment(comment);
        }
        // Redirecting sourceDir makes the code under test read this file as the app's own APK.
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    private static String webSafe(String text) {
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on a single
        // line.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void apkCommentNamesTheChannelAndTheDcPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sourceDir that names no file makes getApkSource return null rather than throw.
        app.getApplicationInfo().sourceDir = new File(app.getCacheDir(), "missing.apk").getPath();
        assertNull(ApplicationHelper.getApkSource(app));

        // A field of 101 characters comes back as null, while the empty field after it stays an
        // empty string.
        String longField = "x".repeat(101);
        // Twelve fields go in and eleven come back, and the last one returned is null.
        String comment = webSafe("(ch01|xiaomi|mi_sub|e3|" + longField + "||6|7|8|9|10|11)");
        apk(app, comment, null, "classes.dex");
        assertEquals(comment, ApplicationHelper.getApkSource(app));
        AppRestart.restart(app);
        assertArrayEquals(new String[] {"ch01", "xiaomi", "mi_sub", "e3", null, "", "6", "7", "8", "9", null},
                GspMetaInfo.getInstance().getApkCommentFields());
        assertEquals("ch01", GspMetaInfo.getInstance().getApkCommentChannelId());
        assertEquals("xiaomi", GspDcAgent.getInstance().getPlatform());
        assertEquals("mi_sub", GspDcAgent.getInstance().getSubPlatform());

        // Without the surrounding parentheses the comment yields no fields, and the platform falls
        // back to he with no sub-platform.
        apk(app, webSafe("ch01|xiaomi|mi_sub"), null, "classes.dex");
        AppRestart.restart(app);
        assertEquals(0, GspMetaInfo.getInstance().getApkCommentFields().length);
        assertEquals("he", GspDcAgent.getInstance().getPlatform());
        assertNull(GspDcAgent.getInstance().getSubPlatform());
    }

    @Test
    public void libraryComesFromTheAbiThenArmeabiThenArmeabiV7aAndLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CPU_ABI is set before MetaInfo.init reads the device details, which makes x86 the first
        // folder tried.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        MetaInfo.init(app);
        File lib = new File(app.getFilesDir().getParentFile(), "external_lib/libcocos2dlua.so");
        String[] entries = {"lib/x86/libcocos2dlua.so", "lib/armeabi/libcocos2dlua.so", "lib/armeabi-v7a/libcocos2dlua.so"};
        // Each pass drops the front entry: with all three present x86 wins, then armeabi wins over
        // armeabi-v7a, then only armeabi-v7a is left. Because each entry holds its own name, the
        // extracted file's text shows which one was copied.
        for (int i = 0; i < entries.length; i++) {
            apk(app, null, null, Arrays.copyOfRange(entries, i, entries.length));
            assertTrue(ApplicationHelper.extractLibrary(app));
            assertEquals(entries[i], FileUtils.readFileToString(lib));
            // No .tmp file may remain beside the library after an extraction.
            assertFalse(new File(lib.getPath() + ".tmp").exists());
        }
        // When no folder matches, extraction returns false and the library from the last pass
        // stays as it was.
        apk(app, null, null, "lib/mips/libcocos2dlua.so");
        assertFalse(ApplicationHelper.extractLibrary(app));
        assertEquals(entries[2], FileUtils.readFileToString(lib));

        // A real library of this machine stands in for the engine's.
        byte[] so = Files.readAllBytes(Paths.get(System.getProperty("java.home"), "lib", "libprefs.so"));
        // The entry now holds real shared-object bytes, so loading the extracted file can succeed.
        apk(app, null, so, entries[0]);
        assertTrue(ApplicationHelper.extractLibrary(app));
        // The true call loads without error, while the false call searches java.library.path, as
        // its error message shows, and fails there.
        ApplicationHelper.loadLibrary(app, true);
        try {
            ApplicationHelper.loadLibrary(app, false);
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("no cocos2dlua in java.library.path"));
        }
    }

    @Test
    public void textEntriesReadWholeAcrossReadChunks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3000 copies of a three-byte UTF-8 character make 9000 bytes, so a reader with a smaller
        // buffer has to join chunks without splitting a character.
        byte[] text = "中".repeat(3000).getBytes(UTF_8);
        apk(app, null, text, "assets/text");
        ZipExtractor zip = new ZipExtractor(app.getApplicationInfo().sourceDir);
        assertEquals(new String(text), zip.extractFileToString("assets/text"));
        zip.close();
    }
}
