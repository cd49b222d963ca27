package com.dratavo.sdk.hair.blecndp;

/**
 * Events of BLECNDPManager. Error codes are 80001-80009 (the app's BleWifiErrorCode); GATT events
 * arrive off the main thread.
 */
public interface BLECNDPListener {
    void onStartBleScan();

    void onBleDeviceSelected(BLECNDDevice device);

    void onBLEWifiServiceSetupReady(String ssid);

    void onBLEWifiServiceSetupFalied(int errorCode);

    void onDeviceConnectSucceed();

    void onDeviceConnectFailed(int errorCode);

    void onSendRouterInfoFailed(int errorCode);

    void onBleScanFinished();

    void onDeviceDisconnected();
}
