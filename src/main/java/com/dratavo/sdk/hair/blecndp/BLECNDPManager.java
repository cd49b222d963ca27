/*
 * initialize must run first, because every other method uses the stored context and listener. The
 * usual order is setupBLEWifiService, then onBleDeviceSelected, then the caller's connectToDevice,
 * then the GATT callbacks, then onDeviceConnectSucceed, and finally
 * sendCurrentRouterInfoToConnectedDevice with the password. All state sits in the singleton's
 * public fields. routerSsid, gatt and routerInfoCharacteristic carry one run from step to step.
 * The scan work runs through the main-thread handler, while the GATT callbacks change the same
 * fields from the Bluetooth thread.
 */
package com.dratavo.sdk.hair.blecndp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.dratavo.sdk.hair.socket.WifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hands the router's Wi-Fi credentials to a camera over Bluetooth LE so that it joins the router
 * (AP mode). setupBLEWifiService checks Bluetooth, Wi-Fi, location and the router connection
 * (80001-80004), then scans 10 s for a camera advertising a CID, CDP or BLUETWIN name and selects
 * the first one. No GATT UUIDs are fixed: the first service other than generic access and
 * generic attribute is taken (else 80008) and its first writable characteristic receives the
 * credentials (else 80009), as the WifiInfo body the camera takes for TCP command 23. The camera
 * accepts them by disconnecting.
 */
public class BLECNDPManager {

    /**
     * There is one shared instance, so a second provisioning started at the same time would
     * overwrite the same fields.
     */
    public static final BLECNDPManager instance = new BLECNDPManager();
    public Context context;
    public BLECNDPListener listener;
    public String routerSsid;
    public BluetoothAdapter adapter;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic routerInfoCharacteristic;
    public boolean scanning;
    /**
     * Bound to the main looper, so the scan timeout, and the onBleScanFinished it sends, run on
     * the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires only if stopScan has not removed it within 10 s, that is, when no matching camera was
     * found.
     */
    public final Runnable scanTimeout = () -> {
        stopScan();
        listener.onBleScanFinished();
    };

    public static BLECNDPManager getInstance() {
        return instance;
    }

    public void initialize(Context context, BLECNDPListener listener) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void setupBLEWifiService() {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The checks run in order and only the first failure is reported. With both Bluetooth and
        // Wi-Fi off, the listener gets 80001 only.
        if (adapter == null || !adapter.isEnabled()) {
            listener.onBLEWifiServiceSetupFalied(80001);
        } else if (!wifi.isWifiEnabled()) {
            listener.onBLEWifiServiceSetupFalied(80002);
        } else if (!location.isProviderEnabled(LocationManager.GPS_PROVIDER) && !location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.onBLEWifiServiceSetupFalied(80003);
        } else if (wifi.getConnectionInfo().getNetworkId() == -1) {
            listener.onBLEWifiServiceSetupFalied(80004);
        } else {
            // getSSID returns the name in quotes, so "\"HomeNet\"" becomes HomeNet. The result is
            // kept for the later send.
            routerSsid = wifi.getConnectionInfo().getSSID().replace("\"", "");
            listener.onBLEWifiServiceSetupReady(routerSsid);
            scanning = true;
            listener.onStartBleScan();
            adapter.getBluetoothLeScanner().startScan(scanCallback);
            handler.postDelayed(scanTimeout, 10000);
        }
    }

    /**
     * Clears the flag first so late results are ignored, and removes the timeout so no
     * onBleScanFinished follows a selection.
     */
    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
            // The name must start with one of the prefixes. "CDP_12" matches and "MyCDP" does not.
            // Only the first match is taken.
            if (scanning && name != null && name.matches("(CID|CDP|BLUETWIN).*")) {
                stopScan();
                listener.onBleDeviceSelected(new BLECNDDevice(result.getDevice()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A scan error is reported like a timeout, and its error code is not passed on.
            stopScan();
            listener.onBleScanFinished();
        }
    };

    public void connectToDevice(BLECNDDevice device) {
        // A null device or a malformed address gives 80005 without any connection attempt.
        if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.device.getAddress())) {
            listener.onDeviceConnectFailed(80005);
            return;
        }
        // Cleared so that a disconnect before discovery counts as a failure (80007) and not as
        // acceptance.
        routerInfoCharacteristic = null;
        gatt = device.device.connectGatt(context, false, gattCallback);
    }

    public void sendCurrentRouterInfoToConnectedDevice(String password) {
        if (gatt == null || routerInfoCharacteristic == null) {
            listener.onSendRouterInfoFailed(80007);
            return;
        }
        WifiInfo wifiInfo = new WifiInfo();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // The SSID is encoded as EUC-KR and the password in the platform default charset. Each
            // is cut to 32 bytes, so a 40-byte SSID keeps its first 32.
            byte[] ssid = routerSsid.getBytes("euc-kr");
            byte[] pw = password.getBytes();
            System.arraycopy(ssid, 0, wifiInfo.ssid, 0, Math.min(ssid.length, 32));
            System.arraycopy(pw, 0, wifiInfo.password, 0, Math.min(pw.length, 32));
            wifiInfo.key = 3;
            wifiInfo.port_no[0] = '0';
            wifiInfo.sendDataBy(new DataOutputStream(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        routerInfoCharacteristic.setValue(bytes.toByteArray());
        // false means the write was never queued, which gives 80006. Success produces no event
        // here, because the camera signals acceptance by disconnecting.
        if (!gatt.writeCharacteristic(routerInfoCharacteristic)) {
            listener.onSendRouterInfoFailed(80006);
        }
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery results arrive in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                gatt = null;
                // Whether a characteristic was found decides the meaning of the disconnect. Before
                // one is found it is a connect failure; after, it is the camera accepting the
                // credentials. Clearing gatt makes later sends fail with 80007.
                if (routerInfoCharacteristic == null) {
                    listener.onDeviceConnectFailed(80007);
                } else {
                    listener.onDeviceDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Returns at the first non-generic service either way, with success or 80009. 80008
            // comes only when every service is generic or none exists.
            for (BluetoothGattService service : g.getServices()) {
                String uuid = service.getUuid().toString();
                // 0x1800 and 0x1801 are generic access and generic attribute, written in the
                // Bluetooth base UUID form.
                if (uuid.startsWith("00001800-") || uuid.startsWith("00001801-")) continue;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    // Accepts write with or without response.
                    if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        routerInfoCharacteristic = c;
                        listener.onDeviceConnectSucceed();
                        return;
                    }
                }
                fail(g, 80009);
                return;
            }
            fail(g, 80008);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Only a failed write is reported; a successful one is silent.
            if (status != BluetoothGatt.GATT_SUCCESS) listener.onSendRouterInfoFailed(80006);
        }
    };

    public void fail(BluetoothGatt g, int errorCode) {
        g.close();
        gatt = null;
        listener.onDeviceConnectFailed(errorCode);
    }
}
