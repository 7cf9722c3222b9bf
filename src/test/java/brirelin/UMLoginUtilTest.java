/*
 * Robolectric tests for UMLoginUtil's login, sign-out and media-code mapping against registered
 * Umeng accounts. Each test clears the accounts and launches GameActivity, whose onCreate hands
 * the activity to UMLoginUtil. Logins are started on the test thread, and their callbacks are
 * queued on the GL thread. The tests therefore idle the GL looper before reading the results in
 * call order and checking the thread each callback ran on.
 */
package brirelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.selmelio.xxl.wxapi.WXEntryActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import game.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMLoginUtilTest {

    /**
     * Fresh for each test; its GL thread is where the login callbacks are expected to run.
     */
    private GameActivity activity;
    /**
     * Synchronized because the callbacks add from the GL thread while the test thread reads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());

    /**
     * Joins the five success values with "|", so an absent avatar shows as an empty field between
     * two bars.
     */
    private final LoginCallBack callBack = new LoginCallBack() {
        public void onSuccess(String openId, String nickName, String avatar, String accessToken, int mediaType) {
            add(openId + "|" + nickName + "|" + avatar + "|" + accessToken + "|" + mediaType);
        }

        public void onFailed(String message, int mediaType) {
            add("failed " + message + " " + mediaType);
        }

        public void onCancel() {
            add("cancel");
        }
    };

    /**
     * Records the thread alongside the result so a test can check that every callback ran on the
     * GL thread.
     */
    private void add(String result) {
        results.add(result);
        threads.add(Thread.currentThread());
    }

    /**
     * Takes alternating keys and values; an odd count would index past the end of the array.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Before
    public void launch() {
        // Stops accounts registered by an earlier test from answering this test's logins.
        UMShareAPI.clearAccounts();
        // setup() runs onCreate, which initializes UMLoginUtil with this activity before any
        // login.
        activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void loginOnEachPlatformReachesTheCallback() throws Exception {
        // For QQ the expected id is the user-info openid ("qq-id"), not the auth one
        // ("qq-auth-id").
        UMShareAPI.registerAccount(SHARE_MEDIA.QQ, map("access_token", "qq-token", "openid", "qq-auth-id"),
                map("screen_name", "Qin", "profile_image_url", "http://q/a.png", "openid", "qq-id"));
        // For Weixin the expected id is the unionid from the user info.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, map("access_token", "wx-token", "openid", "wx-openid"),
                map("screen_name", "Wei", "profile_image_url", "http://w/a.png", "unionid", "wx-union"));
        // Sina's account uses its own key names: accessToken and uid in auth, and name, avatar_hd
        // and id in the user info.
        UMShareAPI.registerAccount(SHARE_MEDIA.SINA, map("accessToken", "sina-token", "uid", "sina-uid"),
                map("name", "Xin", "avatar_hd", "http://s/a.png", "id", "sina-id"));

        // Codes 1, 2 and 5 map to QQ, WEIXIN and SINA. Code 4 maps to QZONE, which has no
        // registered account.
        UMLoginUtil.login(1, callBack);
        UMLoginUtil.login(2, callBack);
        UMLoginUtil.login(5, callBack);
        UMLoginUtil.login(4, callBack);

        // Nothing has been reported until the GL looper runs its queue; the results then come back
        // in login order.
        shadowOf(activity.getGLThread().getLooper()).idle();
        assertEquals("qq-id|Qin|http://q/a.png|qq-token|1", results.get(0));
        assertEquals("wx-union|Wei|http://w/a.png|wx-token|2", results.get(1));
        assertEquals("sina-id|Xin|http://s/a.png|sina-token|5", results.get(2));
        // QZONE fails with the failure message and its code, 4.
        assertEquals("failed 授权失败 4", results.get(3));
        // Checks that every callback, failures included, ran on the activity's GL thread.
        for (Thread thread : threads) {
            assertSame(activity.getGLThread(), thread);
        }

        assertTrue(UMShareAPI.isSignedIn(SHARE_MEDIA.SINA));
        // Deleting auth for code 5 signs Sina out.
        UMLoginUtil.deleteAuth(5);
        assertFalse(UMShareAPI.isSignedIn(SHARE_MEDIA.SINA));
        // Weixin starts its callback activity from outside the app.
        assertTrue(activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0).exported);
        // Launching the entry activity directly must not finish it at once.
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void eachPlatformReadsOnlyItsOwnKeys() {
        // Reports not installed until a Weixin account is registered, and installed after.
        assertFalse(new UMLoginUtil().checkWXInstalled());
        // Weixin without a unionid keeps the auth openid; Sina's auth keys are not Weixin's.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, map("access_token", "wx-token", "openid", "wx-openid"),
                map("nickname", "x", "screen_name", "Wei", "openid", "other"));
        UMShareAPI.registerAccount(SHARE_MEDIA.SINA, map("access_token", "wrong", "accessToken", "s-token", "uid", "s-uid"),
                map("screen_name", "wrong", "name", "Xin", "uid", "wrong"));
        assertTrue(new UMLoginUtil().checkWXInstalled());

        UMLoginUtil.login(2, callBack);
        UMLoginUtil.login(5, callBack);

        shadowOf(activity.getGLThread().getLooper()).idle();
        // With no unionid, the id is the auth openid ("wx-openid"), not the info's "other". The
        // name comes from screen_name, not nickname, and the avatar is empty because there is no
        // profile_image_url.
        assertEquals("wx-openid|Wei||wx-token|2", results.get(0));
        // With no id in the user info, the id is the auth uid. Sina ignores the access_token and
        // screen_name keys, so "wrong" never appears.
        assertEquals("s-uid|Xin||s-token|5", results.get(1));
    }

    @Test
    public void mediaCodesMapBothWays() {
        // Index is the code: 0, 2 and 6 all give WEIXIN, 1 QQ, 3 WEIXIN_CIRCLE, 4 QZONE and 5
        // SINA.
        SHARE_MEDIA[] byCode = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN};
        for (int code = 0; code < byCode.length; code++) {
            assertSame(byCode[code], UMLoginUtil.getShareMedia(code));
        }
        // The round trip holds only for 1 to 5, because WEIXIN maps back to 2 and so does not
        // return 0 or 6.
        for (int code = 1; code <= 5; code++) {
            assertEquals(code, UMLoginUtil.getShareMedia(UMLoginUtil.getShareMedia(code)));
        }
        // A null media maps to code 0.
        assertEquals(0, UMLoginUtil.getShareMedia((SHARE_MEDIA) null));
    }
}
