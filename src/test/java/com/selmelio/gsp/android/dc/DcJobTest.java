/*
 * End-to-end test of DC reporting. A DcLogServer is reached through the http.proxy system
 * properties, which are set before any app starts, and receives the batches the GspDcAgent sender
 * posts. received waits for an exact number of records and then for the sender threads to sit idle
 * again, so each later step's records arrive in batches of their own. The test drives GameActivity
 * through launch, background, trim-memory and foreground steps and checks the record type sequence
 * 16, 104, 104, 2, 16.
 */
package com.selmelio.gsp.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.selmelio.gsp.android.BasicEnvironment;
import com.selmelio.gsp.android.GspLocalStorage;
import com.selmelio.gsp.android.dc.model.DcServerNode;

import dcserver.DcLogServer;
import device.ShadowDeviceSettingsSystem;
import game.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DcJobTest {
    /**
     * One server serves the whole class, since the single test follows one application through its
     * whole lifecycle.
     */
    private static DcLogServer server;

    /** Runs before the app starts: the DC sender reaches the local server through the proxy setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = DcLogServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Waits until every DC sender thread sits in msgEvent.wait(), so that what a test pushes next goes out in
     * batches of its own.
     */
    static void awaitSenderWaiting() throws InterruptedException {
        // "$1" is the name Java gives the first anonymous class declared in GspDcAgent. Any thread
        // with such a frame on its stack counts as a sender thread.
        String sender = GspDcAgent.class.getName() + "$1";
        // The loop polls up to 1000 times, 5 ms apart, which is roughly five seconds before it
        // fails.
        for (int i = 0; i < 1000; i++) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = t.getValue();
                // A sender thread is idle only when it is WAITING and its top frame is wait. Any
                // other state, such as running or blocked on I/O, counts as busy.
                busy |= Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(sender))
                        && !(t.getKey().getState() == Thread.State.WAITING && "wait".equals(stack[0].getMethodName()));
            }
            if (!busy) {
                return;
            }
            Thread.sleep(5);
        }
        fail("the DC sender never went back to waiting");
    }

    /** Waits for the count-th record at the server and for the sender to wait again; returns all records. */
    private static List<Map<String, String>> received(int count) throws InterruptedException {
        List<Map<String, String>> records = new ArrayList<>();
        // This collects every batch received so far, waiting up to 10 s for count records in
        // total.
        for (DcLogServer.Batch batch : server.awaitRecords(count, 10000)) {
            assertEquals(DcServerNode.CN.getDcUrl(), batch.url);
            assertEquals("animal-dc-key", batch.uniqKey);
            records.addAll(batch.records);
        }
        // The exact count also catches extra records, such as a second 104 or an unexpected type
        // 2.
        assertEquals(count, records.size());
        awaitSenderWaiting();
        return records;
    }

    @Test
    public void appRecordsReachTheDcServerAndFollowTheAppLifecycle() throws Exception {
        ActivityController<GameActivity> launch =
                Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Launching the activity produces exactly one record, type 16 with category 11.
        Map<String, String> start = received(1).get(0);
        assertEquals("16", start.get("_ac_type"));
        assertEquals("11", start.get("category"));
        assertEquals(ShadowDeviceSettingsSystem.ANDROID_ID, start.get("udid"));
        assertEquals("he", start.get("platform"));
        assertEquals("1", start.get("seq_id"));
        assertEquals("1.5", start.get("gameversion"));
        assertTrue(start.get("time").matches("\\d{14}"));
        // No game user exists yet, so all four user fields are "0".
        for (String key : new String[] {"partition", "server", "role_id", "_user_id"}) {
            assertEquals("0", start.get(key));
        }

        // In the background the heartbeat reports 104 once and stops; back in front without a game user, no 2.
        Application app = RuntimeEnvironment.getApplication();
        launch.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // Going to the background yields a single 104. Two trim callbacks still give only one
        // record, because received(2) demands an exact total.
        received(2);
        // Returning to the foreground without a game user sends no type 2; the next exact count
        // would catch one.
        launch.restart().resume();

        BasicEnvironment.getInstance().changeGameUserId("u42", "z1", "s1", "Server One", "r7", "Tom");
        assertEquals("u42", GspLocalStorage.getStringValueByKey(app, GspLocalStorage.KEY.metahive_game_userid));
        launch.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // With a game user set, going to the background again reports one more 104.
        received(3);
        launch.restart().resume();
        // Coming back to the foreground now sends type 2 with gofront=1 and the user fields given
        // to changeGameUserId.
        Map<String, String> front = received(4).get(3);
        assertEquals("2", front.get("_ac_type"));
        assertEquals("1", front.get("gofront"));
        assertEquals("u42", front.get("_user_id"));
        assertEquals("z1", front.get("partition"));
        assertEquals("r7", front.get("role_id"));

        // A second launch sends another 16, this time with category 2 rather than 11.
        Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        List<Map<String, String>> records = received(5);
        assertEquals("2", records.get(4).get("category"));
        List<String> types = new ArrayList<>();
        records.forEach(r -> types.add(r.get("_ac_type")));
        assertEquals(Arrays.asList("16", "104", "104", "2", "16"), types);
    }
}
