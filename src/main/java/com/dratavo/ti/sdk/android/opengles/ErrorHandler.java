package com.dratavo.ti.sdk.android.opengles;

/**
 * Receives the GL errors of GLESRenderer.
 */
public interface ErrorHandler {
    enum ErrorType {
        BUFFER_CREATION_ERROR
    }

    void onError(ErrorType errorType, String cause);
}
