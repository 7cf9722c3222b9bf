// Stand-in replacement for the luajava native binding (not available): makes Lua states (run by
// LuaJ 3.0.1) and keeps the registry of states that Java code looks up by index.
package org.ixnefen.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.lib.jse.JsePlatform;

public final class LuaStateFactory {

    private static final List<LuaState> states = new ArrayList<LuaState>();

    private LuaStateFactory() {
    }

    /**
     * Engine side: makes a fresh state with the standard libraries open, as the engine does
     * natively. It is not registered; LuaHelper.setLuaState(state.getCPtrPeer()) does that.
     */
    public static LuaState newLuaState() {
        return LuaState.create(new CPtr(JsePlatform.standardGlobals()));
    }

    /** Registers the state in the first free slot and returns that index. */
    public static synchronized int addLuaState(LuaState state) {
        int index = states.indexOf(null);
        if (index < 0) {
            states.add(state);
            return states.size() - 1;
        }
        states.set(index, state);
        return index;
    }

    /** The state registered at this index, or null. */
    public static synchronized LuaState getExistingState(int index) {
        return index >= 0 && index < states.size() ? states.get(index) : null;
    }

    /** Frees the slots of every registered state on this pointer (called when it is closed). */
    static synchronized void removeStates(CPtr peer) {
        for (int i = 0; i < states.size(); i++) {
            LuaState state = states.get(i);
            if (state != null && state.getCPtrPeer() == peer) {
                states.set(i, null);
            }
        }
    }
}
