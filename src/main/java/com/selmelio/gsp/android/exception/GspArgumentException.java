/*
 * Passes its message unchanged to GspException and adds no fields.
 */
package com.selmelio.gsp.android.exception;

public class GspArgumentException extends GspException {
    public GspArgumentException(String msg) {
        super(msg);
    }
}
