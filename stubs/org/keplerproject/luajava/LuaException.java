// Stand-in replacement for the luajava native binding (not available): a Lua error (from LuaJ
// 3.0.1) or a misuse of the stack.
package org.keplerproject.luajava;

/**
 * Unchecked here, whereas luajava's LuaException extends the checked Exception.
 */
public class LuaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LuaException(String message) {
        super(message);
    }

    public LuaException(String message, Throwable cause) {
        super(message, cause);
    }
}
