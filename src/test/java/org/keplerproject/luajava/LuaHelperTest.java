/*
 * Drives LuaHelper against real Lua states started on GameActivity's GL thread: a script calls
 * Java through luajava and defines onAnimalCrashOccurred. The first test checks that
 * callOnCrashOccurredHandler returns the handler's own answer and leaves the Lua stack as it found
 * it. The second checks for true when the handler is not a function, returns nothing, raises an
 * error or lives in a closed state.
 */
package org.keplerproject.luajava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaHelperTest {

    /** The engine's part: on the GL thread, runs the script in a new state and hands it to LuaHelper. */
    private static LuaState startLua(GameActivity activity, String script) {
        // One-element arrays carry the state and return code out of the lambda, which can only
        // capture effectively final locals.
        LuaState[] state = new LuaState[1];
        int[] rc = new int[1];
        activity.runOnGLThread(() -> {
            state[0] = LuaStateFactory.newLuaState();
            rc[0] = state[0].LdoString(script);
            LuaHelper.setLuaState(state[0].getCPtrPeer());
        });
        // The task is only queued; idling the GL looper runs it here, so both arrays are filled
        // before they are read.
        shadowOf(activity.getGLThread().getLooper()).idle();
        // LdoString returns 0 on success, so a script error stops the test here instead of
        // surfacing as a wrong handler result.
        assertEquals(0, rc[0]);
        return state[0];
    }

    private static GameActivity launch() {
        return Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void luaScriptCallsJavaAndItsCrashHandlerDecides() {
        GameActivity activity = launch();
        LuaState lua = startLua(activity,
                "local H = luajava.bindClass('org.keplerproject.luajava.LuaHelper')\n"
                + "luajava.bindClass('game.TestLua'):test()\n"
                + "local exts = H:createStringArray(1)\n"
                + "exts[1] = '.log'\n"
                + "function onAnimalCrashOccurred(logPath, uploaded)\n"
                + "  return not uploaded and H:getApp():getPackageName() == 'com.selmelio.xxl'\n"
                + "    and #H:createIntArray(2) == 2 and logPath:sub(-4) == exts[1]\n"
                + "end");
        try {
            assertEquals(activity.getGLThread().getId(), LuaHelper.getGlThreadID());
            assertEquals("success test for luajava", ShadowLog.getLogsForTag("LuaJavaTest").get(0).msg);
            // The handler answers true only for an unuploaded path ending in '.log', so this also
            // shows that the one-argument call passes uploaded as false.
            assertTrue(LuaHelper.callOnCrashOccurredHandler("error/1.log"));
            assertEquals(false, LuaHelper.callOnCrashOccurredHandler("error/1.txt"));
            assertEquals(0, lua.getTop());
        } finally {
            lua.close();
        }
    }

    @Test
    public void noHandlerNonBooleanErrorAndClosedStateYieldTrueWithTheStackBalanced() {
        GameActivity activity = launch();
        String[] scripts = {
            "onAnimalCrashOccurred = 'not a function'",
            "function onAnimalCrashOccurred(logPath, uploaded) end",
            "function onAnimalCrashOccurred(logPath, uploaded) error('handler failed: ' .. logPath) end",
        };
        for (String script : scripts) {
            LuaState lua = startLua(activity, script);
            try {
                assertTrue(script, LuaHelper.callOnCrashOccurredHandler("error/2.log"));
                assertEquals(script, 0, lua.getTop());
            } finally {
                lua.close();
            }
        }
        // The third script's error text, with the path it concatenated, must be the first entry
        // logged under LuaHelper's class name, so the first two cases log nothing there.
        assertTrue(ShadowLog.getLogsForTag(LuaHelper.class.getName()).get(0).msg.contains("handler failed: error/2.log"));

        // Closing the state after handing it over means its handler's false is never seen; true
        // comes back instead.
        LuaState closed = startLua(activity, "function onAnimalCrashOccurred(logPath, uploaded) return false end");
        closed.close();
        assertTrue(LuaHelper.callOnCrashOccurredHandler("error/3.log"));
    }
}
