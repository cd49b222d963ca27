/*
 * Callback contract reporting whether a handset mode change succeeded or failed.
 */
package com.dratavo.sdk.hair.http;

public interface JHandsetModeListener {
    void onResponseSuccessfully();
    void onResponseError(int errorCode);
}
