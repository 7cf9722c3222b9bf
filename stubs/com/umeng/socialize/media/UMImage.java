// Stand-in for the Umeng share SDK image media (not rebuilt): it only holds the source it was
// built from (a URL, a file or a bitmap) and what the project sets, with getters for tests.
// Nothing is loaded, decoded or checked.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private final Context context;
    private final String url;
    private final File file;
    private final Bitmap bitmap;
    private String title;
    private String description;

    public UMImage(Context context, String url) {
        this(context, url, null, null);
    }

    public UMImage(Context context, File file) {
        this(context, null, file, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, null, null, bitmap);
    }

    private UMImage(Context context, String url, File file, Bitmap bitmap) {
        this.context = context;
        this.url = url;
        this.file = file;
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Context getContext() {
        return context;
    }

    /** Set only by the (Context, String) constructor. */
    public String getUrl() {
        return url;
    }

    /** Set only by the (Context, File) constructor. */
    public File getFile() {
        return file;
    }

    /** Set only by the (Context, Bitmap) constructor; may be null if null was passed. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
