package brirelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks share thumbnails to the 32 KB that WeChat accepts.
 */
public class BitMapUtil {

    private static final int MAX_BYTES = 32 * 1024;

    /**
     * Lowers the JPEG quality in steps of 10 until the image fits, then decodes the result. A null
     * bitmap stays null.
     */
    public static Bitmap ImageCompress(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The loop stops at quality 10, so a very detailed image can still come back above 32 KB.
        while (out.size() > MAX_BYTES && quality > 10) {
            // Drops the previous attempt, so the size check measures only the new encoding.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
