package com.dratavo.code.ble

import android.bluetooth.BluetoothAdapter
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.sdk.hair.blecndp.BLECNDPManager
import timber.log.Timber

/**
 * Base of the screens that give the camera the router's Wi-Fi over BLE. A scan needs Bluetooth,
 * Wi-Fi and location on and the phone on the router's Wi-Fi; otherwise the missing one is shown
 * as its BleWifiErrorCode.
 */
abstract class BleWifiConnectionActivity : BaseActivity() {

    override fun onInit() {}

    fun scanForDevice() {
        val errorCode = when {
            BluetoothAdapter.getDefaultAdapter()?.isEnabled != true -> BleWifiErrorCode.BLUETOOTH_NOT_ENABLE
            !WifiStatus.isWifiEnabled() -> BleWifiErrorCode.WIFI_NOT_ENABLE
            !WifiStatus.isLocationEnabled() -> BleWifiErrorCode.LOCATION_NOT_ENABLE
            !WifiStatus.isConnectedToRouterWifi() -> BleWifiErrorCode.ROUTER_NOT_CONNECTED
            else -> BleWifiErrorCode.NONE
        }
        Timber.d("errorCode=$errorCode")
        if (errorCode == BleWifiErrorCode.NONE) {
            BLECNDPManager.getInstance().startBleScan()
        } else {
            showMessageDialog("scanForDevice: $errorCode")
        }
    }
}
