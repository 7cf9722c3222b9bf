/*
 * Runs a local CiServer, starts the CI service against it and follows the service thread through
 * three polls. The first poll is at the app's own version and raises no dialog. The second offers
 * a version whose APK the server lacks. The third offers one whose APK downloads and goes to the
 * installer through a VIEW intent. The service sleeps between polls, and the test interrupts it to
 * make it poll again. Dialogs are posted to the main looper, which the test idles while it waits.
 */
package com.selmelio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import ciserver.CiServer;
import game.GameActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CIServiceHelperTest {

    @Test
    public void ciServiceSendsLoginAndInstallsOnlyANewerVersion() throws Exception {
        try (CiServer ci = CiServer.start()) {
            // The CI server is also the proxy, so the DC sender's posts stay on this machine too.
            System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(ci.getUrl()).getPort()));
            // The latest version equals the one the app reports at login, so the first poll must
            // raise no dialog.
            ci.setLatestVersion("1.5");
            GameActivity activity =
                    Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            ApplicationHelper.startCiService(ci.getUrl());
            // The returned thread is the sleeping service, kept so that later steps can interrupt
            // it.
            Thread service = awaitPollAnswered(ci, 1);

            Map<String, String> login = ci.getLogins().get(0);
            assertEquals("com.selmelio.xxl", login.get("project"));
            assertEquals("1.5", login.get("version"));
            assertEquals(MetaInfo.getMacAddress(), login.get("hw.udid"));
            assertEquals(MetaInfo.getDeviceModel(), login.get("hw.model"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // A newer version without its apk on the server: Yes ends in the failure dialog.
            ci.setLatestVersion("1.6");
            // Interrupting the sleep makes the service poll again at once instead of waiting out
            // its interval.
            service.interrupt();
            awaitPollAnswered(ci, 2);
            assertEquals("10", ci.getPolls().get(1).get("time"));
            AlertDialog offer = clickYesOnDialogAbout("'1.6'");
            // The failure dialog replaces the offer once the download attempt, running on its own
            // thread, has ended.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
            assertEquals("Unable to download apk from " + ci.getUrl() + "/projects/com.selmelio.xxl/1.6/com.selmelio.xxl.apk",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            // The APK bytes are arbitrary, and the test only checks that the downloaded file
            // matches them.
            byte[] apk = "apk 1.7".getBytes("UTF-8");
            ci.putApk("com.selmelio.xxl", "1.7", apk);
            ci.setLatestVersion("1.7");
            service.interrupt();
            awaitPollAnswered(ci, 3);
            clickYesOnDialogAbout("'1.7'");
            Intent[] view = new Intent[1];
            // The installer intent is started on the activity after the download thread finishes,
            // so the test polls for it.
            await(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            assertEquals("application/vnd.android.package-archive", view[0].getType());
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(view[0].getData().getPath())));
            // The service is stopped before the try block closes the server.
            CIServiceHelper.getInstance().stopService();
        }
    }

    private static AlertDialog clickYesOnDialogAbout(String version) {
        // The service posts the dialog just before it sleeps, so it may still be queued.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the offered version in quotes, such as '1.6', which tells the two
        // offers apart.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(version));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Waits until the service thread sleeps after its polls-th poll; returns that thread. */
    private static Thread awaitPollAnswered(CiServer ci, int polls) throws InterruptedException {
        Thread[] service = new Thread[1];
        // A thread counts as the service when its top frame is a sleep call and CIServiceHelper
        // appears on its stack. The poll count must match as well, so an earlier sleep is not
        // taken for this one.
        await(() -> ci.getPolls().size() == polls && Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> {
            StackTraceElement[] stack = e.getValue();
            // service[0] is overwritten for each thread tested, so once anyMatch stops it holds
            // the matching thread.
            service[0] = e.getKey();
            return stack.length > 0 && stack[0].getMethodName().startsWith("sleep")
                    && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(CIServiceHelper.class.getName()));
        }));
        return service[0];
    }

    /** Runs the main looper until the condition holds (the service and download run on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms give about ten seconds before timing out.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets posted dialogs and intents appear before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
