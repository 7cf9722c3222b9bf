/*
 * Passes its message unchanged to GspException and adds no fields.
 */
package com.selmelio.gsp.android.exception;

public class GspNotSupportMethodException extends GspException {
    public GspNotSupportMethodException(String msg) {
        super(msg);
    }
}
