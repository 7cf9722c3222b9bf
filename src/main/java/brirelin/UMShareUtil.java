/*
 * Builds Umeng ShareAction objects for UMLoginUtil.share, one method per kind of content, and
 * leaves the platform and callback to the caller. Each builder wraps its content (UMWeb, UMImage
 * or UMMin) in a new ShareAction bound to the stored Activity, and returns null instead of
 * throwing. File images are first copied into the public DCIM folder by copySdcardFile.
 * Private-storage images are decoded and passed through BitMapUtil.ImageCompress.
 */
package brirelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selmelio.hecore.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UMShareUtil {
    /**
     * This field is static and set by the constructor, so every instance uses the Activity passed
     * to the most recent constructor.
     */
    private static Activity mContext;

    public UMShareUtil(Activity context) {
        mContext = context;
    }

    /**
     * 分享网页
     **/
    @SuppressLint("NewApi")
    public ShareAction shareWeb(String title, String content, String imageUrl, String url) {
        try {
            ShareAction shareAction;
            UMWeb web = new UMWeb(url);
            // Null or empty title and description are skipped rather than set.
            if (!TextUtils.isEmpty(title))
                web.setTitle(title);//标题
            if (!TextUtils.isEmpty(content))
                web.setDescription(content);//描述

            if (TextUtils.isEmpty(imageUrl)) imageUrl = "image URL";

            // The image becomes the page thumbnail, not the shared content itself.
            UMImage thumb = new UMImage(mContext, imageUrl);
            web.setThumb(thumb);//缩略图


            shareAction = new ShareAction(mContext);
            shareAction.withMedia(web);
            return shareAction;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 分享连接
     **/
    @SuppressLint("NewApi")
    public ShareAction shareLink(String title, String content, String url) {
        try {
            ShareAction shareAction;
            UMWeb web = new UMWeb(url);
            // Here only null is skipped, so an empty title or description is still set, unlike in
            // shareWeb.
            if (title != null)
                web.setTitle(title);            //标题
            if (content != null)
                web.setDescription(content);    //描述
            shareAction = new ShareAction(mContext);
            shareAction.withMedia(web);
            return shareAction;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 分享图片
     **/
    @SuppressLint("NewApi")
    public ShareAction shareImage(String title, String content, String imageUrl) {
        try {
            ShareAction shareAction;
            // The image is given to UMImage as a string.
            UMImage image = new UMImage(mContext, imageUrl);
            if (!TextUtils.isEmpty(title)) {
                image.setTitle(title);//标题
            }
            if (!TextUtils.isEmpty(content)) {
                image.setDescription(content);//描述
            }

            shareAction = new ShareAction(mContext);
            shareAction.withMedia(image);
            return shareAction;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 分享图片文件
     **/
    @SuppressLint("NewApi")
    public ShareAction shareFileImage(String title, String content, String imageUrl) {
        try {
            Log.d("game", "shareFileImage== imageUrl= " + imageUrl);
            ShareAction shareAction;


            File file = new File(imageUrl);

            // The image is copied into the public DCIM folder under its own file name, overwriting
            // any other file of the same name there; an image already there is shared as it is.
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dcimDir.exists()) {//若不存在，创建目录,可以在应用启动的时候创建
                dcimDir.mkdirs();
            }

            String fileName = file.getName();
            String sharedImagePath = dcimDir.getPath() + File.separator + fileName;
            // The copy's result is not checked. The exists test below decides whether to share.
            copySdcardFile(imageUrl, sharedImagePath);
            File sharedFile = new File(sharedImagePath);
            // If no file is at the DCIM path, the method logs and returns null.
            if (sharedFile.exists()) {
                UMImage image = new UMImage(mContext, sharedFile);
                if (!TextUtils.isEmpty(title)) {
                    image.setTitle(title);//标题
                }
                if (!TextUtils.isEmpty(content)) {
                    image.setDescription(content);//描述
                }
                shareAction = new ShareAction(mContext);
                shareAction.withMedia(image);
                return shareAction;
            } else {
                Log.d("game", "shareFileImage== file path77777777 is null= ");
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 on success and -1 on any error; both streams are closed either way. A file copied
     * onto itself is left as it is.
     */
    public int copySdcardFile(String fromFile, String toFile) {
        try {
            // Copying a file onto itself would truncate it when the output stream opens, before
            // anything is read. Equal canonical paths therefore return at once.
            if (new File(fromFile).getCanonicalFile().equals(new File(toFile).getCanonicalFile())) {
                return 0;
            }
            try (InputStream in = new FileInputStream(fromFile);
                 OutputStream out = new FileOutputStream(toFile)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at the end of the stream. For example, a 2500-byte file is
                // written as 1024, 1024 and 452 bytes.
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            return 0;

        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 分享bitmap
     **/
    @SuppressLint("NewApi")
    public ShareAction shareBitMapImage(String title, String content, String fileName) {
        try {
            ShareAction shareAction;

            // The full path is checked for existence, but only its name is used to open the file
            // from the app's private storage. For example, /x/y/pic.png reads pic.png from that
            // directory.
            File imageFile = new File(fileName);
            if (imageFile.exists()) {
                UMImage image = new UMImage(mContext, getImageFromPrivateFile(imageFile.getName()));
                if (!TextUtils.isEmpty(title)) {
                    image.setTitle(title);//标题
                }
                if (!TextUtils.isEmpty(content)) {
                    image.setDescription(content);//描述
                }
                shareAction = new ShareAction(mContext);
                shareAction.withMedia(image);
                return shareAction;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when opening or reading throws an IOException. Otherwise the decoded bitmap
     * goes through ImageCompress before it is returned.
     */
    private static Bitmap getImageFromPrivateFile(String fileName) {
        Bitmap image = null;
        try {
            InputStream is = mContext.openFileInput(fileName);
            image = BitmapFactory.decodeStream(is);
            image = BitMapUtil.ImageCompress(image);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * 分享小程序
     **/
    public ShareAction shareWXSmallProgram(String webpageUrl, Bitmap bitmap, String title, String uname, String path, String description) {
        try {
            UMImage thumb;
            if (bitmap == null){
                // Without a bitmap, the app's R.drawable.icon becomes the cover image.
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
            }
            thumb = new UMImage(mContext, bitmap);

            UMMin umMin = new UMMin(webpageUrl); //兼容低版本的网页链接
            // 小程序消息封面图片
            umMin.setThumb(thumb);
            // 小程序消息title
            umMin.setTitle(title);
            // 小程序消息描述
            umMin.setDescription(description);
            //小程序页面路径
            umMin.setPath(path);
            // 小程序原始id,在微信平台查询
            umMin.setUserName(uname);

            return new ShareAction(mContext).withMedia(umMin);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
