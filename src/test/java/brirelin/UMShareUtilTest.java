/*
 * Robolectric test that drives UMLoginUtil.share through share types 0 to 4 and UMShareUtil's
 * mini-program share, reading each built media from the last ShareAction. A web page and a URL
 * image pass their strings through. A local file is copied to the public DCIM folder, and a bitmap
 * is JPEG-compressed by BitMapUtil until it fits. All callbacks are queued on the GL thread and
 * checked together once its looper idles.
 */
package brirelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import game.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMShareUtilTest {

    @Test
    public void eachShareTypeReachesTheCallback() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Null auth and info maps are enough for an account that only shares.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, null, null);
        UMShareAPI.registerAccount(SHARE_MEDIA.QQ, null, null);
        final List<String> results = Collections.synchronizedList(new ArrayList<>());
        // Appends " gl" only when the callback runs on the activity's GL thread.
        ShareCallBack callBack = new ShareCallBack() {
            public void onSuccess(int mediaType) {
                results.add("ok " + mediaType + (Thread.currentThread() == activity.getGLThread() ? " gl" : ""));
            }

            public void onFailed(String message, int mediaType) {
                results.add("failed " + mediaType + " " + message);
            }

            public void onCancel() {
                results.add("cancel");
            }
        };

        // A noisy picture, far above 32 KB as JPEG, in the app's private files.
        Bitmap noise = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the JPEG sizes, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // Forces full alpha and randomizes the RGB bits, so the pixels vary and compress
                // poorly.
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        // Mode 0 writes a private file under getFilesDir(), which the next line names.
        try (OutputStream out = activity.openFileOutput("shot.png", 0)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File shot = new File(activity.getFilesDir(), "shot.png");
        // 62 KB at quality 100, 28 KB at 90: the first quality that fits is what goes out.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Decoding the quality-90 bytes gives a bitmap to compare pixel by pixel with what share
        // type 4 sends.
        Bitmap expected = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());

        // Type 0 builds a web page: the URL, title, description and thumbnail URL are each taken
        // as passed.
        UMLoginUtil.share(0, 2, "T", "D", "http://i/p.png", "http://s/", callBack);
        UMWeb web = (UMWeb) ShareAction.getLastShare().getMedia();
        assertEquals("http://s/|T|D|http://i/p.png",
                web.getUrl() + "|" + web.getTitle() + "|" + web.getDescription() + "|" + web.getThumb().getUrl());
        UMLoginUtil.share(1, 1, "", null, "", "http://l/", callBack);
        web = (UMWeb) ShareAction.getLastShare().getMedia();
        // An empty title stays empty, and a null description prints as "null".
        assertEquals("http://l/||null", web.getUrl() + "|" + web.getTitle() + "|" + web.getDescription());
        // Type 2 shares the image URL as it is; the null link is not used.
        UMLoginUtil.share(2, 2, "T", "", "http://i/q.png", null, callBack);
        assertEquals("http://i/q.png", ((UMImage) ShareAction.getLastShare().getMedia()).getUrl());

        // Type 3 copies the local file into DCIM under the same name, byte for byte.
        UMLoginUtil.share(3, 2, "T", "D", shot.getPath(), null, callBack);
        File copy = ((UMImage) ShareAction.getLastShare().getMedia()).getFile();
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shot.png"), copy);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));
        // Sharing the copy itself leaves it whole.
        UMLoginUtil.share(3, 2, "T", "D", copy.getPath(), null, callBack);
        assertEquals(copy, ((UMImage) ShareAction.getLastShare().getMedia()).getFile());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));

        // Type 4 decodes the file and sends the compressed bitmap.
        UMLoginUtil.share(4, 1, "T", "D", shot.getPath(), null, callBack);
        assertTrue(expected.sameAs(((UMImage) ShareAction.getLastShare().getMedia()).getBitmap()));

        // Media 4 is QZONE, which has no account registered in this test.
        UMLoginUtil.share(0, 4, "T", "D", "", "http://s/", callBack);
        // No callback has run yet; idling the GL looper delivers all seven in share order.
        shadowOf(activity.getGLThread().getLooper()).idle();
        // The six shares to Weixin (2) and QQ (1) succeed on the GL thread; the QZONE share fails
        // with code 4 and the exception's text as its message.
        assertEquals("[ok 2 gl, ok 1 gl, ok 2 gl, ok 2 gl, ok 2 gl, ok 1 gl, failed 4 java.lang.IllegalStateException: Umeng stand-in: no account registered for QZONE]",
                results.toString());

        // With a null image, the thumbnail falls back to the app's icon; "gh_1" becomes the user
        // name and "/p" the path.
        UMMin min = (UMMin) new UMShareUtil(activity).shareWXSmallProgram("http://m/", null, "T", "gh_1", "/p", "D").getMedia();
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), com.selmelio.hecore.R.drawable.icon);
        assertTrue(icon.sameAs(min.getThumb().getBitmap()));
        assertEquals("http://m/|T|D|/p|gh_1", min.getUrl() + "|" + min.getTitle() + "|" + min.getDescription() + "|" + min.getPath() + "|" + min.getUserName());
    }
}
