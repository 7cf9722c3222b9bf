/*
 * Robolectric tests for the gsp data layer: SecretUtils encryption with its base64 and web-safe
 * base64 helpers, JSON parsing of UserStatus and AttachParameter, storage of the game user id
 * across an AppRestart, PerformanceCounter logging, and AppTaskManager scheduling. Each test works
 * on its own objects or singletons. The restart test calls AppRestart first so that it starts from
 * fresh singletons.
 */
package com.selmelio.gsp.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.selmelio.gsp.android.dc.model.AttachParameter;
import com.selmelio.gsp.android.dc.model.UserStatus;
import com.selmelio.gsp.android.exception.GspException;
import com.selmelio.gsp.android.exception.GspFormatException;
import com.selmelio.gsp.android.utils.SecretUtils;
import com.selmelio.gsp.android.utils.StringUtils;

import game.AppRestart;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GspDataTest {

    @Test
    public void secretsRoundTripAndRejectTamperedText() throws Exception {
        assertEquals("9098b617171e5464c43a69093fed6963", SecretUtils.getMD5Str("abc"));
        byte[] binary = new byte[600];
        binary[0] = (byte) 0xff;
        binary[495] = 1; // ends the last block of the decoder's first 512-byte chunk like padding
        // The three inputs are arbitrary binary data, exactly 16 bytes, and a single character
        // that takes 3 bytes in UTF-8.
        for (byte[] data : new byte[][] {binary, "16 bytes exactly".getBytes(UTF_8), "猫".getBytes(UTF_8)}) {
            byte[] secret = SecretUtils.encrypt("key", data);
            // Ciphertext length rounds 16 + n down to a multiple of 8 and adds 8. For example, 16
            // bytes gives (32)/8*8+8 = 40, 3 bytes gives 16+8 = 24, and 600 bytes gives 616+8 =
            // 624.
            assertEquals((16 + data.length) / 8 * 8 + 8, secret.length);
            assertArrayEquals(data, SecretUtils.decrypt("key", secret));
        }
        String text = SecretUtils.encryptb64("key", "玩家 save 3".getBytes(UTF_8));
        assertEquals("玩家 save 3", SecretUtils.decryptb64("key", text));
        // A wrong key makes decryption return null, not throw.
        assertNull(SecretUtils.decryptb64("other key", text));
        byte[] tampered = StringUtils.base64Decode(text);
        // Flipping a single bit in byte 20 must make decrypt reject the data with null.
        tampered[20] ^= 1;
        assertNull(SecretUtils.decrypt("key", tampered));
        // The web-safe alphabet uses "-" and "_" where standard base64 uses "+" and "/".
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, StringUtils.webSafeBase64Decode("-_8="));
        // "abcde" has a length that is not a multiple of 4, and "ab=c" has padding before data.
        // Both must be refused with GspFormatException.
        for (String bad : new String[] {"abcde", "ab=c"}) {
            try {
                StringUtils.webSafeBase64Decode(bad);
                fail(bad);
            } catch (GspFormatException expected) {
            }
        }
        // Malformed base64 reaches the caller as GspFormatException, while a wrong key only yields
        // null.
        try {
            SecretUtils.decryptb64("key", "abcde");
            fail();
        } catch (GspFormatException expected) {
        }
    }

    @Test
    public void playerModelsParseFromJson() throws Exception {
        // game_coin is given as the string "2" and high_stage as 13.9. The expected list below
        // requires them to be read as the ints 2 and 13.
        String json = "{\"is_new\": true, \"vip_level\": 1, \"game_coin\": \"2\", \"happy_coin\": 3, \"level\": 4,"
                + " \"friendship\": 5, \"energy\": 6, \"exp\": 7, \"friend_num\": 8, \"friend_active_num\": 9,"
                + " \"login_num\": 10, \"total_num\": 11, \"current_stage\": 12, \"high_stage\": 13.9}";
        UserStatus status = UserStatus.objectFromJson(json);
        assertTrue(status.isNew());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), Arrays.asList(status.getVipLevel(),
                status.getGameCoin(), status.getHappyCoin(), status.getLevel(), status.getFriendship(),
                status.getEnergy(), status.getExp(), status.getFriendNum(), status.getFriendActiveNum(),
                status.getLoginNum(), status.getTotalNum(), status.getCurrentStage(), status.getHighStage()));
        try {
            // Renaming "energy" removes a required key, which must throw JSONException, not fall
            // back to a default.
            UserStatus.objectFromJson(json.replace("\"energy\"", "\"power\""));
            fail();
        } catch (JSONException expected) {
        }
        // An empty string gives null, not an exception.
        assertNull(UserStatus.objectFromJson(""));

        AttachParameter attach = AttachParameter.objectFromJson(
                "{\"partition\": \"p1\", \"server_id\": 2, \"server_name\": \"S2\", \"role_id\": \"r3\", \"role_name\": null}");
        // The numeric server_id 2 is read as the string "2", and a JSON null role_name becomes
        // Java null.
        assertEquals(Arrays.asList("p1", "2", "S2", "r3", null), Arrays.asList(attach.getPartition(),
                attach.getServer_id(), attach.getServer_name(), attach.getRole_id(), attach.getRole_name()));
        assertNull(AttachParameter.objectFromJson(null));
    }

    @Test
    public void gameUserIdIsKeptAcrossARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRestart.restart(app); // the environment outlives earlier tests' Applications
        BasicEnvironment environment = BasicEnvironment.getInstance();
        assertNull(GspMetaHive.getInstance().getGameUserIdInStorage());
        try {
            // An empty id passed to the two-argument overload throws IllegalArgumentException. A
            // null id passed to the six-argument overload throws GspException.
            environment.changeGameUserId("", "Hero");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            environment.changeGameUserId(null, "1", "s1", "Server 1", "r7", "Hero");
            fail();
        } catch (GspException expected) {
        }
        environment.changeGameUserId("u42", "1", "s1", "Server 1", "r7", "Hero");
        assertEquals("r7", GspMetaHive.getInstance().getGameRoleId());
        // The install key is recorded here so it can be compared after the restart.
        String installKey = GspMetaInfo.getInstance().getInstallKey();

        AppRestart.restart(app);
        GspMetaHive hive = GspMetaHive.getInstance();
        // After a restart the in-memory user and role ids are cleared, but the stored user id and
        // the install key survive.
        assertNull(hive.getGameUserId());
        assertNull(hive.getGameRoleId());
        assertEquals("u42", hive.getGameUserIdInStorage());
        assertEquals("u42", GspLocalStorage.getStringValueByKey(app, GspLocalStorage.KEY.metahive_game_userid));
        assertEquals(installKey, GspMetaInfo.getInstance().getInstallKey());
    }

    @Test
    public void performanceCounterDumpsOnlyWhenEnabled() {
        PerformanceCounter counter = PerformanceCounter.getInstance();
        // While disabled, add and dump write nothing, so only the two lines from the enabled
        // section may appear.
        counter.add("not counted");
        counter.dump();
        counter.setEnabled(true);
        counter.add("start");
        counter.add("end");
        counter.dump();
        counter.setEnabled(false);
        // This leaves the shared singleton disabled and empty again.
        counter.reset();
        List<String> lines = ShadowLog.getLogsForTag("PerformanceCounter").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // One line is logged for the step from "start" to "end", then one total line.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("From 'start' to 'end', cost \\d+ ms"));
        assertTrue(lines.get(1), lines.get(1).matches("Total cost: \\d+ ms"));
    }

    @Test
    public void appTaskManagerKeepsOneTaskAndRunsItOnCancel() throws Exception {
        // A daemon timer cannot keep the JVM alive if the test fails before timer.cancel.
        Timer timer = new Timer(true);
        AtomicInteger created = new AtomicInteger();
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch firstRun = new CountDownLatch(1);
        // The factory builds a new TimerTask each time it is called. The counters record how many
        // tasks were created and how many runs happened. The one-hour period means only the
        // immediate first run occurs during the test.
        AppTaskManager tasks = new AppTaskManager(timer, () -> {
            created.incrementAndGet();
            return new TimerTask() {
                @Override
                public void run() {
                    runs.incrementAndGet();
                    firstRun.countDown();
                }
            };
        }, 0, 3600000, true);
        tasks.schdule();
        // A second schdule while a task is active must not create another task; created stays at
        // 1.
        tasks.schdule();
        assertTrue(firstRun.await(5, TimeUnit.SECONDS));
        assertEquals(1, created.get());
        // Cancelling runs the task once more on the calling thread, which takes runs from 1 to 2.
        // A second cancel does nothing.
        tasks.cancel();
        assertEquals(2, runs.get());
        tasks.cancel();
        assertEquals(2, runs.get());
        // After a cancel, schdule builds a fresh task, so created becomes 2.
        tasks.schdule();
        assertEquals(2, created.get());
        timer.cancel();
    }
}
