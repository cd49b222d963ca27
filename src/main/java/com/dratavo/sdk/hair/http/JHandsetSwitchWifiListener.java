/*
 * Callback contract for the result of switching the handset's WiFi frequency.
 */
package com.dratavo.sdk.hair.http;

public interface JHandsetSwitchWifiListener {
    void onResponseSuccessfullySwitchFrequency(int frequency);
    void onResponseErrorSwitchFrequency(int errorCode);
}
