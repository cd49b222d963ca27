package com.dratavo.sdk.hair.blecndp;

import android.bluetooth.BluetoothDevice;

/**
 * A camera found by the BLE scan of BLECNDPManager.
 */
public class BLECNDDevice {
    public final BluetoothDevice device;

    public BLECNDDevice(BluetoothDevice device) {
        this.device = device;
    }
}
