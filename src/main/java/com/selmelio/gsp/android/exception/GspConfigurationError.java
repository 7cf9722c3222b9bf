/*
 * Subclass of Error, so callers need not declare or catch it. Carries only a message.
 */
package com.selmelio.gsp.android.exception;

public class GspConfigurationError extends Error {
    public GspConfigurationError(String msg) {
        super(msg);
    }
}
