// Stand-in replacement for the luajava native binding (not available): stands for the engine's
// lua_State pointer. Here it holds the state itself, run by LuaJ 3.0.1: the globals and the value
// stack that every LuaState made from this pointer shares.
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;

public final class CPtr {

    final Globals globals;
    final List<LuaValue> stack = new ArrayList<LuaValue>();
    boolean closed;

    CPtr(Globals globals) {
        this.globals = globals;
    }
}
