/*
 * onInit starts a timed scan, scanCallback connects to the first matching device, and gattCallback
 * saves that device's address and name for the next run. Subclasses hear of a connection through
 * onBleConnected, on the main thread, or of a fruitless scan through onBleScanCompleted.
 */
package com.dratavo.code.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.QrScannerActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

/**
 * Looks for the paired CMA camera over BLE and connects to it. The camera is known by its BLE id
 * (SharedPref.cmaPairedBleId, else the selected device's, else the scanned QR code's) or its paired MAC address. Without
 * either nothing is scanned.
 */
@SuppressLint("MissingPermission")
abstract class BleConnectionActivity : BaseActivity() {

    /**
     * Carries the scan timeout on the main thread; onDestroy clears it so the timeout cannot run
     * after the screen is gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set as soon as a match starts connecting; it blocks further matches and stops the timeout
     * from reporting an empty scan.
     */
    private var gatt: BluetoothGatt? = null
    private var bleId = ""

    open fun onBleConnected() {}
    open fun onBleScanCompleted() {}

    override fun onInit() {
        // Example: with no stored id, an empty selected-device id and no QR extra, "" parses to a
        // default DeviceTable whose bleId is "", so bleId stays empty.
        bleId = SharedPref.cmaPairedBleId.ifEmpty { SharedData.device.bleId }
            .ifEmpty { DeviceTable.fromQRCodeString(intent.getStringExtra(QrScannerActivity.EXTRA_QR_CODE_STRING) ?: "").bleId }
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner
        // Either key is enough: an empty bleId with a stored MAC address still scans, and then
        // only the address can match.
        if ((bleId.isEmpty() && SharedPref.cmaPairedMacAddress.isEmpty()) || scanner == null) {
            Timber.d("bleId=$bleId, scanner=$scanner: no scan")
            return
        }
        try {
            scanner.startScan(scanCallback)
            // When SCAN_PERIOD_MS ends, the scan stops and onBleScanCompleted runs only if no
            // match has started a connection.
            handler.postDelayed({
                scanner.stopScan(scanCallback)
                if (gatt == null) onBleScanCompleted()
            }, SCAN_PERIOD_MS)
        } catch (e: SecurityException) {
            Timber.e(e)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        gatt?.close()
        super.onDestroy()
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Device names can be null, so a device without a name can still match through its
            // address.
            if (gatt == null && (device.name == bleId || device.address == SharedPref.cmaPairedMacAddress)) {
                Timber.d("name=${device.name}, address=${device.address}")
                BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(this)
                // autoConnect false makes a direct connection attempt, and the outcome arrives in
                // gattCallback.
                gatt = device.connectGatt(this@BleConnectionActivity, false, gattCallback)
            }
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Only the connected state is handled, so a disconnection or a failed attempt reaches no
        // hook.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Timber.d("status=$status, newState=$newState")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                SharedPref.cmaPairedMacAddress = gatt.device.address
                // A device that reports no name keeps the id it was found by.
                SharedPref.cmaPairedBleId = gatt.device.name ?: bleId
                // GATT callbacks arrive off the main thread, so the hook is posted to the UI
                // thread.
                runOnUiThread { onBleConnected() }
            }
        }
    }

    companion object {
        private const val SCAN_PERIOD_MS = 10000L
    }
}
