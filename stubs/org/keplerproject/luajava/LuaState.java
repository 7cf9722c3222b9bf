// Stand-in replacement for the luajava native binding (not available): a Java view of a Lua state,
// with a value stack addressed like the Lua C API (1 = bottom, -1 = top). The Lua work is done by
// LuaJ 3.0.1. Like a native state, it is not thread-safe.
package org.keplerproject.luajava;

import java.util.List;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class LuaState {

    /** nResults for call: keep every result. */
    public static final int LUA_MULTRET = -1;

    private final CPtr peer;

    private LuaState(CPtr peer) {
        this.peer = peer;
    }

    /** A view of the state behind the pointer; views of one pointer share globals and stack. */
    public static LuaState create(CPtr peer) {
        if (peer == null) {
            throw new IllegalArgumentException("null CPtr");
        }
        return new LuaState(peer);
    }

    public CPtr getCPtrPeer() {
        return peer;
    }

    public boolean isClosed() {
        return peer.closed;
    }

    /** Closes the state for every view of it and drops it from LuaStateFactory. */
    public void close() {
        peer.closed = true;
        peer.stack.clear();
        LuaStateFactory.removeStates(peer);
    }

    /**
     * Engine side: runs a chunk, like luaL_dostring. Returns 0 and leaves the chunk's results on
     * the stack, or returns 1 and leaves the error message on the stack.
     */
    public int LdoString(String script) {
        List<LuaValue> stack = stack();
        try {
            pushResults(peer.globals.load(script, "LdoString").invoke(), LUA_MULTRET);
            return 0;
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(e.getMessage()));
            return 1;
        }
    }

    public int getTop() {
        return stack().size();
    }

    public void pop(int n) {
        List<LuaValue> stack = stack();
        // The count is range-checked here, while lua_pop in the native binding checks nothing.
        if (n < 0 || n > stack.size()) {
            throw new LuaException("cannot pop " + n + " of " + stack.size() + " values");
        }
        stack.subList(stack.size() - n, stack.size()).clear();
    }

    public void getGlobal(String name) {
        stack().add(peer.globals.get(name));
    }

    public void pushString(String s) {
        stack().add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushBoolean(boolean b) {
        stack().add(LuaValue.valueOf(b));
    }

    public boolean isFunction(int index) {
        LuaValue value = valueAt(index);
        return value != null && value.isfunction();
    }

    public boolean isBoolean(int index) {
        LuaValue value = valueAt(index);
        return value != null && value.isboolean();
    }

    /** Lua truth: false only for nil, false and an index with no value. */
    public boolean toBoolean(int index) {
        LuaValue value = valueAt(index);
        return value != null && value.toboolean();
    }

    /**
     * Like lua_call: pops the function and its nArgs arguments (pushed after it), calls it, and
     * pushes nResults results (padded with nil), or all of them for LUA_MULTRET. On a Lua error the
     * function and arguments are already popped and a LuaException is thrown.
     */
    public void call(int nArgs, int nResults) {
        List<LuaValue> stack = stack();
        if (nArgs < 0 || nArgs + 1 > stack.size()) {
            throw new LuaException("call needs a function and " + nArgs + " arguments, stack has "
                    + stack.size() + " values");
        }
        List<LuaValue> frame = stack.subList(stack.size() - nArgs - 1, stack.size());
        LuaValue function = frame.get(0);
        LuaValue[] args = frame.subList(1, frame.size()).toArray(new LuaValue[nArgs]);
        frame.clear();
        try {
            pushResults(function.invoke(LuaValue.varargsOf(args)), nResults);
        } catch (LuaError e) {
            // Thrown here, whereas luajava's call is a plain lua_call, so a Lua error there is
            // unprotected and reaches the panic handler.
            throw new LuaException(e.getMessage(), e);
        }
    }

    private void pushResults(Varargs results, int nResults) {
        int count = nResults == LUA_MULTRET ? results.narg() : nResults;
        for (int i = 1; i <= count; i++) {
            peer.stack.add(results.arg(i));
        }
    }

    private List<LuaValue> stack() {
        if (peer.closed) {
            throw new LuaException("Lua state is closed");
        }
        return peer.stack;
    }

    /** The value at a C API style index, or null when the index holds no value. */
    private LuaValue valueAt(int index) {
        List<LuaValue> stack = stack();
        int position = index > 0 ? index - 1 : stack.size() + index;
        return index != 0 && position >= 0 && position < stack.size() ? stack.get(position) : null;
    }
}
