/*
 * Launches GameActivity through Robolectric's full lifecycle and checks the app-wide hooks it
 * drives: HeContext holds the activity while it lives, and the analytics resume counter and the
 * first DC record are updated at start. It also checks that GL-thread tasks run, that activity
 * results reach UMShareAPI, and that pause and destroy reach the GL view and HeContext.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmelio.android.HeContext;
import com.selmelio.gsp.android.dc.GspDcAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launcherActivityStartsTheGameSide() {
        final List<Map<String, String>> records = new ArrayList<>();
        GspDcAgent.getInstance().addDcCallback((type, params) -> records.add(params));
        // Taken before launch so the check below counts only this activity's resume, whatever
        // earlier code left in the counter.
        int resumes = MobclickAgent.getResumeCount();

        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        GameActivity activity = controller.get();

        assertSame(activity, HeContext.getActivity());
        assertEquals(resumes + 1, MobclickAgent.getResumeCount());
        // Index 0 is the first record queued after the callback was registered; with no record at
        // all this fails with an IndexOutOfBoundsException.
        assertEquals("16", records.get(0).get("_ac_type"));
        assertEquals("11", records.get(0).get("category"));
        assertEquals("he", records.get(0).get("platform"));

        final boolean[] ran = new boolean[1];
        HeContext.runOnGLThread(() -> ran[0] = true);
        // runOnGLThread only queues the task; idling the GL thread's looper runs it before the
        // check.
        shadowOf(activity.getGLThread().getLooper()).idle();
        assertTrue(ran[0]);

        activity.startActivityForResult(new Intent(), 7);
        // Robolectric delivers the result under the request code the intent was started with, so
        // onActivityResult sees 7.
        shadowOf(activity).receiveResult(new Intent(), 0, null);
        assertEquals(7, UMShareAPI.getLastRequestCode());

        controller.pause();
        assertTrue(activity.getGLSurfaceView().isPaused());
        controller.stop().destroy();
        assertNull(HeContext.getActivity());
    }
}
