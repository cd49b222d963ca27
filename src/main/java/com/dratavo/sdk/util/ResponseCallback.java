/*
 * Abstract callback with success, start, error and failure hooks; the UI-thread variants simply
 * forward to onSuccess and onFailure on the calling thread.
 */
package com.dratavo.sdk.util;

public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T result);
    public abstract void onDidStart();
    public abstract void onError(CWErrorData errorData);
    public abstract void onFailure(CWErrorData errorData);

    public void onSuccessForUiThread(T result) {
        onSuccess(result);
    }

    public void onFailureForUiThread(CWErrorData errorData) { onFailure(errorData); }
}
