/*
 * Passes a message, and optionally a cause, unchanged to GspException; adds no fields or
 * behaviour.
 */
package com.selmelio.gsp.android.exception;

public class GspTransactionResourceNotFoundException extends GspException {
    public GspTransactionResourceNotFoundException(String msg) {
        super(msg);
    }

    public GspTransactionResourceNotFoundException(String msg, Throwable e) {
        super(msg, e);
    }
}
