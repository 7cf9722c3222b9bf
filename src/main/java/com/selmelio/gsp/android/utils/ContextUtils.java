/*
 * Reads raw resources into bytes or UTF-8 text, and finds resource ids by type and name in the
 * app's own package. It also starts AsyncTasks so that they run on the shared thread pool wherever
 * the platform allows it.
 */
package com.selmelio.gsp.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ContextUtils {
    private static Charset utf8 = StandardCharsets.UTF_8;

    //	Resource Loaders
    public static byte[] getResData(Context context, int id) throws IOException {
        Resources res = context.getResources();
        InputStream in = res.openRawResource(id);
        // Reads the whole stream into memory, so the size of the resource bounds the memory used.
        byte[] buf = IOUtils.toByteArray(in);
        in.close();
        return buf;
    }

    public static String getResDataToString(Context context, int id) throws IOException {
        byte[] buf = getResData(context, id);
        // Text is always decoded as UTF-8, whatever the resource holds.
        return new String(buf, utf8);
    }

    public static int getResIdByString(Context context, String type, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource of that type and name exists, so callers must
        // check for 0 before using the id.
        return res.getIdentifier(name, type, context.getPackageName());
    }

    //	执行AsyncTask
    public static <Param, Progress, Result> AsyncTask<Param, Progress, Result> executeTask(
            AsyncTask<Param, Progress, Result> task, Param... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time on a single background
        // thread. THREAD_POOL_EXECUTOR is named here so that tasks can run in parallel. Older
        // versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task.execute(params);
    }
}
