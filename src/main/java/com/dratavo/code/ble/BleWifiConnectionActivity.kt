package com.dratavo.code.ble

import com.dratavo.code.customui.BaseActivity
import com.dratavo.sdk.hair.blecndp.BLECNDPManager

/**
 * Base of the screens that give the camera the router's Wi-Fi over BLE.
 */
abstract class BleWifiConnectionActivity : BaseActivity() {

    override fun onInit() {}

    /**
     * The SDK checks Bluetooth, Wi-Fi, location and the router connection (BleWifiErrorCode
     * 80001-80004), then scans for the camera; the outcome reaches the BLECNDPListener.
     */
    fun scanForDevice() {
        BLECNDPManager.getInstance().setupBLEWifiService()
    }
}
