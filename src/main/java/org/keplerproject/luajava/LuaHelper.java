/*
 * Static helpers for the luajava bridge: it creates typed arrays, returns the Cocos2dx Activity,
 * registers the Lua state and runs a crash hook in Lua. setLuaState must run on the thread that
 * owns the Lua state. It records that thread's id and adds the state to LuaStateFactory, which is
 * where callOnCrashOccurredHandler later looks it up.
 */
package org.keplerproject.luajava;

import android.util.Log;

import com.selmelio.android.HeContext;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LuaHelper {

    final static String TAG = LuaHelper.class.getName();
    static Cocos2dxActivity appActivity;

    public static int[] createIntArray(int size) {
        return new int[size];
    }

    public static double[] createDoubleArray(int size) {
        return new double[size];
    }

    public static float[] createFloatArray(int size) {
        return new float[size];
    }

    public static String[] createStringArray(int size) {
        return new String[size];
    }

    /**
     * This stays -1 until setLuaState has run.
     */
    private static long glThreadID = -1;

    public static long getGlThreadID() {
        return glThreadID;
    }

    public static Cocos2dxActivity getApp() {
        return HeContext.getActivity();
    }

    public static void setLuaState(Object oLuaState) {
        glThreadID = Thread.currentThread().getId();
        CPtr ptrState = (CPtr) oLuaState;
        LuaState luaState = LuaState.create(ptrState);
        LuaStateFactory.addLuaState(luaState);
    }

    /**
     * Calls the Lua global onAnimalCrashOccurred(logPath, false) and returns its boolean result.
     * It returns true when the state is missing or closed, the global is not a function, the
     * result is not boolean, or an exception is thrown.
     */
    public static boolean callOnCrashOccurredHandler(String logPath) {
        boolean ret = true;
        try {
            LuaState luaState = LuaStateFactory.getExistingState(0);
            if (luaState != null && !luaState.isClosed()) {
                luaState.getGlobal("onAnimalCrashOccurred");
                if (luaState.isFunction(-1)) {
                    luaState.pushString(logPath);
                    luaState.pushBoolean(false);
                    luaState.call(2, 1);
                    if (luaState.isBoolean(-1)) {
                        ret = luaState.toBoolean(-1);
                    }
                }
                // After call(2, 1) this removes the one result, or otherwise the non-function
                // value pushed by getGlobal, so the Lua stack ends where it started.
                luaState.pop(1);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }
}
