/*
 * Static helpers for the app's startup and upkeep, all working under the app's private data
 * folder. They compare the bundled bundle_version asset against a copy in the files folder, copy
 * assets out, prune cached data, extract and load the native game library, read the APK's ZIP
 * comment, and install a crash handler. writeBundleVersion makes the next isVersionChanged return
 * false, and clearBundleVersion forces it back to true. extractLibrary writes the library into
 * external_lib, which is where loadLibrary(context, true) loads it from. cleanCaches spares
 * external_lib, files, error and Caches at the top level. The APK comment is kept in a static
 * field once it has been found.
 */
package com.selmelio.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.selmelio.android.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class ApplicationHelper {

    static final String TAG = ApplicationHelper.class.getName();

    /**
     * Used in three ways: as the file name inside external_lib, as the entry name under lib/<abi>/
     * in the APK, and, stripped of its prefix and suffix, as the name passed to
     * System.loadLibrary.
     */
    public static final String GAME_LIBRARY_NAME = "libcocos2dlua.so";
    public static final String BUNDLE_VERSION_FILENAME = "bundle_version";
    public static final String CACHE_FOLDER = "Caches";

    /**
     * Stays null until a valid comment has been parsed, so getApkSource re-reads the APK on every
     * call until one is found.
     */
    private static String apkSource = null;

    /**
     * Returns false only when the stored copy exists, the asset can be read and both texts are
     * equal. A missing stored copy or any read error counts as a change.
     */
    public static boolean isVersionChanged(Context context) {
        File srcFile = new File(context.getFilesDir(), BUNDLE_VERSION_FILENAME);
        try {
            String assetsContent = getAssetFileContent(context, BUNDLE_VERSION_FILENAME);
            if (srcFile.exists() && assetsContent != null) {
                String content = FileUtils.readFileToString(srcFile);
                return !assetsContent.equals(content);
            }
        } catch (Exception ex) {
            Log.e(TAG, "unable to read bundle version from apk", ex);
        }
        // Reached when there is no stored copy, when the asset read returns null, or after a
        // logged exception.
        return true;
    }

    /**
     * Copies the asset byte for byte into the files folder, so a later string compare in
     * isVersionChanged matches exactly.
     */
    public static void writeBundleVersion(Context context) {
        ApplicationHelper.extractAsset(context, BUNDLE_VERSION_FILENAME);
    }

    public static void clearBundleVersion(Context context) {
        File srcFile = new File(context.getFilesDir(), BUNDLE_VERSION_FILENAME);
        if (srcFile.exists()) {
            srcFile.delete();
        }
    }

    /**
     * AssetManager.open throws if the asset is absent, so callers get an IOException rather than a
     * null for a missing file.
     */
    public static String getAssetFileContent(Context context, String filename) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(filename);
        try {
            return IOUtils.toString(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }


    /**
     * Copies an asset to the same relative path under the files folder. The name may contain
     * subfolders, which is why the parent folder is created first. Returns true only if the whole
     * copy ran without an IOException.
     */
    public static boolean extractAsset(Context context, String filename) {
        Log.i(TAG, "extracting " + filename);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(filename);
            File targetFile = new File(context.getFilesDir(), filename);
            FileUtils.ensureFolder(targetFile.getParentFile());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // The output is buffered, so the last bytes reach disk only when the finally block
            // closes the stream, after the return value is already set.
            IOUtils.copy(inputStream, outputStream);
            return true;
        } catch (IOException ex) {
            Log.e(TAG, "extracting " + filename + " error", ex);
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
            if (outputStream != null) {
                IOUtils.closeQuietly(outputStream);
            }
        }
        return false;
    }

    /**
     * 清除缓存数据
     *
     * @param context
     */
    public static boolean cleanCaches(Context context) {
        // The app's data folder is the parent of getFilesDir(), so the cleanup covers siblings
        // such as lib and databases as well.
        File appDataDir = context.getFilesDir().getParentFile();
        //clean app data
        File[] files = appDataDir.listFiles();
        // Top-level entries with exactly these names are left untouched. Every other entry in the
        // data folder is removed or emptied.
        final String[] ignoreClear = new String[]{"lib", "external_lib", "shared_prefs", "data", "stats", "error", "files", "databases", "code_cache", CACHE_FOLDER};
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                boolean needClear = true;
                for (String item : ignoreClear) {
                    if (files[i].getName().equals(item)) {
                        needClear = false;
                        break;
                    }
                }
                if (needClear) {
                    // Passing false means a non-empty top-level folder is emptied but kept, while
                    // an empty one is deleted outright.
                    deleteFile(files[i], false);
                }
            }
        }
        //clean cache data
        String cachesPath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + CACHE_FOLDER;
        // Inside Caches/resource, and then Caches/scripts, every entry except one named "activity"
        // is deleted together with its folders.
        File resFile = new File(cachesPath + File.separator + "resource");
        files = resFile.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().equals("activity")) {
                    deleteFile(files[i], true);
                }
            }
        }
        File srcFile = new File(cachesPath + File.separator + "scripts");
        files = srcFile.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().equals("activity")) {
                    deleteFile(files[i], true);
                }
            }
        }

        // Always returns true; failed deletions are not reported.
        return true;
    }

    /**
     * Deletes files, and empties folders recursively. Children are always deleted completely, but
     * a non-empty folder passed in is removed only when deleteDirectory is true. An empty folder
     * is removed whatever the flag. Example: deleteFile(a, false) where a holds b/c.txt deletes
     * c.txt and b, and keeps a.
     */
    public static void deleteFile(File file, boolean deleteDirectory) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i], true);
                    }
                    if (deleteDirectory) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Extracts the game library from the installed APK into data/external_lib. It tries the device
     * ABI folder first, then armeabi, then armeabi-v7a. Returns true only if no exception
     * occurred, and the extractor is closed in every case.
     */
    public static boolean extractLibrary(Context context) {
        ZipExtractor zipExtractor = null;
        try {
            zipExtractor = new ZipExtractor(context.getApplicationInfo().sourceDir);
            // extract so library files from apk to data folder
            Log.i(TAG, "extracting so file");
            File libFolder = new File(context.getFilesDir().getParentFile(), "external_lib");
            String libPath = new File(libFolder, GAME_LIBRARY_NAME).getAbsolutePath();
            // mkdir creates one level only, which is enough here because the data folder already
            // exists.
            if (!libFolder.exists() && !libFolder.mkdir()) {
                throw new IOException("Error when make folder '" + libFolder.getPath() + "'");
            }
            String abi = MetaInfo.getCpuAbi();
            //first use the lib folder of the current abi
            String libInAPK = "lib/" + abi + "/" + GAME_LIBRARY_NAME;
            if (!zipExtractor.exists(libInAPK)) {
                //fall back to armeabi
                libInAPK = "lib/armeabi/" + GAME_LIBRARY_NAME;
                if (!zipExtractor.exists(libInAPK)) {
                    //fall back to armeabi-v7a
                    libInAPK = "lib/armeabi-v7a/" + GAME_LIBRARY_NAME;
                }
            }
            zipExtractor.extractFile(libInAPK, libPath);


            return true;
        } catch (Exception ex) {
            Log.e(TAG, "unable to extract files from apk", ex);
        } finally {
            if (zipExtractor != null) {
                try {
                    zipExtractor.close();
                } catch (IOException ex) {
                    Log.e(TAG, "close zip extractor error", ex);
                }
            }
        }
        return false;
    }

    /**
     * With isExternal, it loads the copy placed by extractLibrary by absolute path. Otherwise the
     * system searches the APK's native library folder by short name; for example,
     * "libcocos2dlua.so" becomes "cocos2dlua".
     */
    public static void loadLibrary(Context context, boolean isExternal) {
        if (isExternal) {
            File libFolder = new File(context.getFilesDir().getParentFile(), "external_lib");
            String libPath = new File(libFolder, GAME_LIBRARY_NAME).getAbsolutePath();
            System.load(libPath);
        } else {
            String soLibraryName = GAME_LIBRARY_NAME.replaceFirst("^lib", "").replaceFirst("\\.so$", "");
            System.loadLibrary(soLibraryName);
        }
    }

    /**
     * The helper is created on the activity's UI thread because its Handler binds to the looper of
     * the creating thread. That way, later update dialogs are posted to the main thread.
     */
    public static void startCiService(final String url) {
        try {
            HeContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CIServiceHelper service = CIServiceHelper.init(HeContext.getActivity(), url);
                        service.startService();
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to initialize ci service", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Unable to initialize ci service", ex);
        }
    }

    /**
     * Reads the comment stored in the ZIP end-of-central-directory record at the tail of the APK.
     * Returns null when none is found or when the comment is empty.
     */
    public static String getApkSource(Context context) {
        if (apkSource == null) {
            try {
                String srcDir = context.getApplicationInfo().sourceDir;
                RandomAccessFile data = new RandomAccessFile(srcDir, "r");
                // The record is 22 fixed bytes followed by a comment of at most 0xffff bytes, so
                // the record must start within the last 65557 bytes.
                final long mMaxEOCDSize = 0xffff + 22;
                long mLength = data.length();
                long mMinEOCDPos;

                // Check the length of the file.
                if (mLength > mMaxEOCDSize) {
                    // Example: for a 10,000,000-byte APK, reading starts at 9,934,443; files
                    // shorter than 65557 bytes are read from the start.
                    mMinEOCDPos = mLength - mMaxEOCDSize;
                } else {
                    mMinEOCDPos = 0;
                }
                // The difference is at most 65557, so the cast to int cannot overflow.
                int mEOCDSize = (int) (mLength - mMinEOCDPos);
                data.seek(mMinEOCDPos);
                byte[] mMapEOCD = new byte[mEOCDSize];
                int readSize = data.read(mMapEOCD);
                data.close();

                int commentLengthBytesOffset;
                int mCommentLength = 0;
                int commentStart = 0;
                boolean mValid = false;
                // Start checking.
                for (int i = readSize - 22; i >= 0; i--) {
                    if (mMapEOCD[i] == 0x50 && mMapEOCD[i + 1] == 0x4b && mMapEOCD[i + 2] == 0x05 && mMapEOCD[i + 3] == 0x06) { // EOCD FOUND
                        // The two-byte comment length sits 20 bytes into the record.
                        commentLengthBytesOffset = i + 20;
                        // comment length is stored little-endian
                        mCommentLength = mMapEOCD[commentLengthBytesOffset] & 0xff
                                | mMapEOCD[commentLengthBytesOffset + 1] << 8 & 0xff00;
                        // The signature is accepted only if the comment runs exactly to the end of
                        // the file. Example: a 10-byte comment gives i = mEOCDSize - 32, and
                        // mEOCDSize - i - 22 = 10 matches. A signature byte pattern that merely
                        // appears inside the comment fails this test.
                        if (mCommentLength == mEOCDSize - i - 22) { // Matched.
                            commentStart = commentLengthBytesOffset + 2;
                            mValid = true;
                            break;
                        }
                    }
                }
                // Get source from comment if matched.
                if (mValid) {
                    apkSource = new String(mMapEOCD, commentStart, mCommentLength, "UTF-8");
                }
            } catch (Exception e) {
                Log.e(TAG, "getApkSource error ...", e);
            }
        }
        // An empty comment is reported as null, just like a missing one.
        return TextUtils.isEmpty(apkSource) ? null : apkSource;
    }

    /**
     * Replaces the process-wide default handler. Each uncaught Java exception is logged, written
     * to data/error (a folder cleanCaches keeps), and then the process exits with status 1.
     */
    public static void initJavaCrashHandler(final Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                File folder = new File(context.getFilesDir().getParentFile(), "error");
                folder.mkdirs();
                StringWriter buffer = new StringWriter();
                // The thread name is written first, and the stack trace is then appended through
                // the PrintWriter into the same buffer.
                buffer.write(thread.getName() + " crashed\n");
                PrintWriter pw = new PrintWriter(buffer);
                throwable.printStackTrace(pw);
                String crash = buffer.toString();
                Log.e(TAG, crash);
                // File names use whole seconds, so two crashes within the same second write to the
                // same file name.
                long sec = System.currentTimeMillis() / 1000;
                File crashFile = new File(folder, "ANDROID_JAVA_" + sec + ".crash");
                try {
                    FileUtils.writeStringToFile(crashFile, crash);
                } catch (IOException e) {
                    Log.e(TAG, "write crash file error", e);
                }

                System.exit(1);
            }
        });
    }
}
