package com.dratavo.ti.sdk.android;

/**
 * Progress of the calibration file download started by JHandsetConfiguration.startCWFileDownLoader.
 */
public interface JHandsetConfigListener {
    void onPreRequest();

    void onCancelRequest();

    void onResponseCompleted();

    void onResponseError(int errorCode);
}
