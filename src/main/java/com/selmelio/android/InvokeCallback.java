/*
 * Reports an invocation's success with a result, an error code and message, or a cancellation.
 */
package com.selmelio.android;

public interface InvokeCallback {
    public void onSuccess(Object object);
    public void onError(int errCode, String msg);
    public void onCancel();
}
