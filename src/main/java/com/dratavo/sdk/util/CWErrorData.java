package com.dratavo.sdk.util;

/**
 * Error value handed to ResponseCallback.onError / onFailure.
 */
public class CWErrorData {
    public int errorCode;
    public String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The error code as text, so callers can parse it back to a number.
     */
    @Override
    public String toString() {
        return String.valueOf(errorCode);
    }
}
