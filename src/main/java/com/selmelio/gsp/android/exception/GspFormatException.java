/*
 * Passes its message unchanged to GspException and adds no fields.
 */
package com.selmelio.gsp.android.exception;

public class GspFormatException extends GspException {
    public GspFormatException(String msg) {
        super(msg);
    }
}
