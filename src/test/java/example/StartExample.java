package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmelio.android.GameConfig;
import com.selmelio.android.HeContext;
import com.selmelio.gsp.android.dc.GspDcAgent;

import dcserver.DcLogServer;
import game.GameActivity;

import org.keplerproject.luajava.LuaHelper;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric: GameApplication comes from the manifest, the launcher activity is
 * launched, and only the engine's part (the GL thread and the Lua state) is done here. The DC records go
 * to a local DC log server (stubs/dcserver) through the app's proxy setting.
 * Run with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static DcLogServer dcServer;

    @BeforeClass
    public static void startDcServer() throws Exception {
        dcServer = DcLogServer.start();
        // Set once for the class and never cleared, so these stay set for any later test in the
        // same JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(dcServer.getPort()));
    }

    @Test
    public void start() throws Exception {
        // Prints each DC record as it is queued; the server's batches printed at the end show what
        // actually arrived.
        GspDcAgent.getInstance().addDcCallback((type, params) -> System.out.println("queued DC " + type + ": " + params));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // The engine's part, on the GL thread: a Lua state runs the game's script, which calls into
        // Java through luajava, and its pointer goes to LuaHelper.
        LuaState[] lua = new LuaState[1];
        // The task runs on the GL thread's looper, which the idle() below drains; the prints after
        // it rely on that.
        activity.runOnGLThread(() -> {
            lua[0] = LuaStateFactory.newLuaState();
            // 'error/example.crash':sub(-6) is '.crash', so the handler returns true for it and
            // false for error/example.txt.
            lua[0].LdoString("local H = luajava.bindClass('org.keplerproject.luajava.LuaHelper')\n"
                    + "luajava.bindClass('game.TestLua'):test()\n"
                    + "print('Lua sees the app: ' .. H:getApp():getPackageName())\n"
                    + "function onAnimalCrashOccurred(logPath, uploaded) return logPath:sub(-6) == '.crash' end");
            LuaHelper.setLuaState(lua[0].getCPtrPeer());
        });
        shadowOf(activity.getGLThread().getLooper()).idle();

        System.out.println("config read: " + GameConfig.getInstance().getConfig());
        System.out.println("platform: " + HeContext.getPlatformType().getPfName() + ", app: " + HeContext.getAppName());
        System.out.println("Lua crash handler asks to upload error/example.crash: " + LuaHelper.callOnCrashOccurredHandler("error/example.crash")
                + ", error/example.txt: " + LuaHelper.callOnCrashOccurredHandler("error/example.txt"));
        // Closed only after the handler calls: a call on a closed state does not run the script.
        lua[0].close();
        for (DcLogServer.Batch batch : dcServer.awaitRecords(1, 10000)) {
            System.out.println("DC server received from " + batch.url + ": " + batch.records);
        }
        dcServer.stop();
    }
}
