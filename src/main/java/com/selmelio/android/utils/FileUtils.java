/*
 * Static file helpers for path names, folder creation, reading, writing, MD5 hashing, download
 * directories, the clipboard and counting error files. Writes go to a sibling "<path>.tmp" that
 * ensureRename then moves over the target. Hash checks split the file name with explode and
 * compare one dot-separated part against getFileMd5, which hex-encodes the digest through
 * toHexString.
 */
package com.selmelio.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selmelio.android.HeContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * lastIndexOf gives -1 when there is no '/', so the whole path comes back. "a/b.txt" gives
	 * "b.txt", and a trailing '/' gives "".
	 */
	public static String getFileName(String path) {
		int idx = path.lastIndexOf('/');
		return path.substring(idx + 1);
	}

	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * mkdirs also creates missing parents. Only an absent folder that cannot be created throws, so
	 * a path that exists as a plain file also passes.
	 */
	public static void ensureFolder(File folder) throws IOException {
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Unable to mkdirs for " + folder.getAbsolutePath());
		}
	}

	public static void ensureFolder(String folder) throws IOException {
		File f = new File(folder);
		ensureFolder(f);
	}

	/**
	 * The Commons IO overload without a charset decodes with the platform default charset.
	 */
	public static String readFileToString(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file);
	}

	public static String readFileToString(String path) throws IOException {
		return readFileToString(new File(path));
	}

	public static byte[] readFileToBytes(File path) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToByteArray(path);
	}

	public static byte[] readFileToBytes(String path) throws IOException {
		return readFileToBytes(new File(path));
	}

	/**
	 * The target is replaced only after the whole content is in the temp file, so a failed write
	 * leaves the old target as it was.
	 */
	public static void writeStringToFile(File file, String s) throws IOException {
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		org.apache.commons.io.FileUtils.writeStringToFile(tmp, s);
		ensureRename(tmp, file);
	}

	public static void writeBytesToFile(File file, byte[] data) throws IOException {
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		org.apache.commons.io.FileUtils.writeByteArrayToFile(tmp, data);
		ensureRename(tmp, file);
	}

	/**
	 * renameTo can fail when the destination already exists, so the destination is deleted and the
	 * rename retried once. If the retry also fails, the destination is already gone when the
	 * IOException is thrown.
	 */
	public static void ensureRename(File srcFile, File destFile) throws IOException {
		if (!srcFile.renameTo(destFile)) {
			destFile.delete();
			if (!srcFile.renameTo(destFile)) {
				throw new IOException("rename " + srcFile + " to " + destFile + " fail");
			}
		}
	}

	/**
	 * A missing file is not an error, and the result of delete() is ignored.
	 */
	public static void delete(String file) {
		File f = new File(file);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Maps a value from 0 to 15 to a lowercase hex digit: 9 gives '9', 10 gives 'a', 15 gives 'f'.
	 */
	static char toHexChar(int b) {
		return b > 9 ? (char) (b - 10 + 'a') : (char) (b + '0');
	}

	/**
	 * Emits two characters per byte, high nibble first. Masking after the shift drops sign
	 * extension, so byte 0xAB (-85) gives (-85 >> 4) & 0xF = 0xA and the text "ab".
	 */
	public static String toHexString(byte[] buf) {
		char[] cs = new char[buf.length << 1];
		for (int i = 0, j = 0; i < buf.length; ++i) {
			cs[j++] = toHexChar((buf[i] >> 4) & 0xF);
			cs[j++] = toHexChar(buf[i] & 0xF);
		}
		return new String(cs);
	}

	/**
	 * Reads in 4096-byte chunks, so the file is never held whole in memory. The result is 32
	 * lowercase hex characters.
	 */
	public static String getFileMd5(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");

		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		try {
			int length;
			while ((length = is.read(buffer)) > 0) {
				md.update(buffer, 0, length);
			}
		} finally {
			is.close();
		}
		byte[] digest = md.digest();
		return toHexString(digest);
	}

	/**
	 * Every occurrence splits the string, empty pieces are kept, and the list always has at least
	 * one element: "a..b" gives [a, "", b]. pos moves one character past each match, which steps
	 * over a single-character separator such as the "." used below.
	 */
	public static List<String> explode(String separator, String s) {
		int pos = 0;
		int end;
		List<String> list = new ArrayList<String>();
		while ((end = s.indexOf(separator, pos)) >= 0) {
			list.add(s.substring(pos, end));
			pos = end + 1;
		}
		list.add(s.substring(pos));
		return list;
	}

	/**
	 * md5PartReverseIndex counts from the end, with 1 meaning the last part. For "res.<md5>.zip"
	 * and index 2, the parts are [res, <md5>, zip] and index 3 - 2 = 1 picks the hash. Too few
	 * parts return false without reading the file.
	 */
	static boolean checkFileMd5(File file, int md5PartReverseIndex) throws NoSuchAlgorithmException, IOException {
		List<String> list = explode(".", file.getName());
		if (list.size() < md5PartReverseIndex) {
			return false;
		} else {
			String expectedMd5 = list.get(list.size() - md5PartReverseIndex);
			String actualMd5 = getFileMd5(file);
			return expectedMd5.equalsIgnoreCase(actualMd5);
		}
	}

	public static boolean checkFileMd5(File file) throws NoSuchAlgorithmException, IOException {
		// Expects names shaped "<name>.<md5>.<ext>".
		return checkFileMd5(file, 2);
	}

	public static boolean checkTmpFileMd5(File file) throws NoSuchAlgorithmException, IOException {
		// Picks the third part from the end, as in "<name>.<md5>.<ext>.tmp".
		return checkFileMd5(file, 3);
	}

	/**
	 * getExternalFilesDir returns null when external storage is unavailable, and the internal
	 * files directory is used then.
	 */
	public static String getDownloadPath(Context context) {
		File downloadDir = context.getExternalFilesDir(null);
		if (downloadDir != null) {
			return downloadDir.getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}
    
    /**
     * Falls back in order: the app's external files dir, then the public Downloads folder (created
     * if absent, with the mkdirs result ignored), then internal storage.
     */
    public static String getApkDownloadPath(Context context) {
    	String path;
		File apkDir = context.getExternalFilesDir(null);//设备内部存储apk
		if (apkDir != null) {
			path = apkDir.getAbsolutePath();
			Log.d("FileUtils", "external apk_path===== " + path);
		}else{
			apkDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(apkDir != null){
				if(!apkDir.exists()){
					apkDir.mkdirs();
				}
				path = apkDir.getAbsolutePath();
				Log.d("FileUtils", "public external apk_path===== " + path);
			}
			else{
				path = context.getFilesDir().getAbsolutePath();
				Log.d("FileUtils", "external apk_path===== " + path);
			}
		}
		return path;
	} 

    /**
     * 修改文件名
     */
    public static boolean renameFile(String oldFile,String newFile){
    	 // Returns renameTo's result directly, without ensureRename's delete-and-retry. Exceptions
    	 // are printed and reported as false.
    	 boolean renamed = false;
		try {
		 File oldf = new File(oldFile);
		 File newf = new File(newFile);
		 renamed = oldf.renameTo(newf);
		} catch (Exception err) {
		 err.printStackTrace();
		 renamed = false;
		} 
		return renamed;
    }
    
    public static boolean isExist(String path) {
        // Same check as fileExists, except that an exception is printed and reported as false.
        boolean exists = false;
        try{
            File f = new File(path);
            exists = f.exists();
        }
        catch(Exception err){
            err.printStackTrace();
        }
        return exists;
    }
    
    public static void copyToClipboard(String content){
        // Clipboard access is posted to the UI thread. The Runnable reads content, which is
        // effectively final.
        HeContext.runOnUiThread(new Runnable(){@Override
        public void run() {
            // The activity is looked up when the Runnable runs on the UI thread, not when
            // copyToClipboard is called.
            ClipboardManager cm = (ClipboardManager)HeContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
             
            ClipData cd = ClipData.newPlainText("Label", content);
            cm.setPrimaryClip(cd);
        }});
    }
    
	public static int getNumErrorFiles() {
		// The "error" folder sits beside the files directory, under the app's data root. Every
		// entry counts, subdirectories included, so the result equals the array length.
		String docRoot = HeContext.getActivity().getFilesDir().getParent();
		File f = new File(docRoot + File.separator + "error");
		File[] files = f.listFiles();
		int nr = 0;
		// listFiles() returns null when the error folder is missing
		if (files == null) {
			return nr;
		}
		for (File file : files) {
			nr += 1;
		}
		return nr;
	}
    
	
}
