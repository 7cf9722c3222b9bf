// Stand-in for the Umeng share SDK image media (not rebuilt): it only holds the source it was
// built from (a URL, a file or a bitmap), with getters for tests; title and description are
// accepted and dropped. Nothing is loaded, decoded or checked.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private final String url;
    private final File file;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this(url, null, null);
    }

    public UMImage(Context context, File file) {
        this(null, file, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, null, bitmap);
    }

    private UMImage(String url, File file, Bitmap bitmap) {
        this.url = url;
        this.file = file;
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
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
}
