/*
 * Robolectric tests for FileUtils covering download paths and their fallbacks when no external
 * files dir exists, MD5 checks that compare a file's content with the hash written in its name,
 * write/read/rename helpers, string splitting, and clipboard copying handed from the GL thread to
 * the main looper. Each test takes its state from the Robolectric application or from an activity
 * it builds itself.
 */
package com.selmelio.android.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import game.GameActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private static final String MD5 = "0f6bab340b8ab0f005e3e736ae5d3720"; // of "patch data"

    @Test
    public void downloadsAreCheckedByTheMd5InTheirNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtils.getDownloadPath(app));
        assertEquals(app.getExternalFilesDir(null), dir);
        assertEquals(dir.getPath(), FileUtils.getApkDownloadPath(app));
        // The zip name carries the hash in upper case and the tmp name carries it in lower case,
        // so the checks below only pass if the name hash is compared without regard to case.
        File zip = new File(dir, "patch." + MD5.toUpperCase() + ".zip");
        File tmp = new File(dir, "patch." + MD5 + ".zip.tmp");
        FileUtils.writeBytesToFile(zip, "patch data".getBytes(UTF_8));
        FileUtils.writeStringToFile(tmp, "patch data");
        assertTrue(FileUtils.checkFileMd5(zip));
        assertTrue(FileUtils.checkTmpFileMd5(tmp));
        // The tmp file's content matches its name hash, yet checkFileMd5 rejects it, so only
        // checkTmpFileMd5 accepts the extra ".tmp" suffix.
        assertFalse(FileUtils.checkFileMd5(tmp));
        // A name without a hash segment gives false rather than an exception, even though no such
        // file exists.
        assertFalse(FileUtils.checkTmpFileMd5(new File(dir, "patch.zip")));

        FileUtils.writeStringToFile(zip, "changed");
        assertEquals("changed", FileUtils.readFileToString(zip));
        // Overwriting an existing file must leave no "<name>.tmp" sibling behind.
        assertFalse(new File(zip.getPath() + ".tmp").exists());
        assertFalse(FileUtils.checkFileMd5(zip));
        try {
            // A rename whose source does not exist has to throw IOException; it cannot just report
            // failure.
            FileUtils.ensureRename(new File(dir, "missing"), tmp);
            fail();
        } catch (IOException expected) {
        }
        // Adjacent separators keep the empty field between them, so "a..b" splits into three
        // parts.
        assertEquals(Arrays.asList("a", "", "b"), FileUtils.explode(".", "a..b"));

        // This wrapper stands for a device without shared storage: getExternalFilesDir answers
        // null.
        ContextWrapper noSharedStorage = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        // Without an external files dir, the two paths split up: downloads fall back to the
        // internal files dir, while APKs go to the public Downloads directory.
        assertEquals(app.getFilesDir().getPath(), FileUtils.getDownloadPath(noSharedStorage));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                FileUtils.getApkDownloadPath(noSharedStorage));
    }

    @Test
    public void copyToClipboardFromTheGlThreadRunsOnTheUiThread() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copy is requested from the GL thread, the way game code would call it.
        activity.runOnGLThread(() -> FileUtils.copyToClipboard("invite 42"));
        // Draining only the GL looper runs the lambda, but the clipboard is still empty, so
        // copyToClipboard must post its work to the main thread and not set the clip directly.
        shadowOf(activity.getGLThread().getLooper()).idle();
        assertFalse(clipboard.hasPrimaryClip());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
