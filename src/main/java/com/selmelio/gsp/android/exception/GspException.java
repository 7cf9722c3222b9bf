/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package com.selmelio.gsp.android.exception;

public class GspException extends Exception {
    public GspException(String msg) {
        super(msg);
    }

    public GspException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
