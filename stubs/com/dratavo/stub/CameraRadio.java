/*
 * Stand-in for the camera's radios, as Robolectric's Wi-Fi, connectivity and Bluetooth shadows allow (the
 * device stand-in, DeviceServer, is its TCP side). Switched on next to the phone, the camera shows its own
 * access point (named CID_<optic number>, WPA2 key 1234567890) in the phone's Wi-Fi scans and joins the phone
 * to it when the phone asks with that key; and it advertises over Bluetooth LE under the same name (advertise
 * does the same for any camera by name, the Bluetooth-only CMA camera too), accepts a
 * GATT connection with one service holding one writable characteristic, takes the router credentials written
 * there (the WifiInfo body of TCP command 23), joins that router (DeviceServer then announces it) and drops
 * the connection, which is how the camera says it accepted them.
 */
package com.dratavo.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CameraRadio {
    public static final String NAME = "CID_" + DeviceServer.OPTIC_NUMBER;
    public static final String BLE_ADDRESS = "C0:FF:EE:21:00:01";
    static final String KEY = "1234567890";
    // the tree names no UUIDs for the camera's GATT service: these are the stand-in's own
    static final UUID SERVICE = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    static final UUID ROUTER_INFO = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");

    private CameraRadio() {
    }

    public static void switchOn(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        WifiManager wifi = context.getSystemService(WifiManager.class);
        android.net.wifi.ScanResult accessPoint = new android.net.wifi.ScanResult();
        accessPoint.SSID = NAME;
        accessPoint.BSSID = BLE_ADDRESS.toLowerCase();
        accessPoint.capabilities = "[WPA2-PSK-CCMP][ESS]";
        accessPoint.frequency = 2437;
        List<android.net.wifi.ScanResult> seen = new ArrayList<>();
        if (wifi.getScanResults() != null) seen.addAll(wifi.getScanResults());
        seen.add(accessPoint);
        shadowOf(wifi).setScanResults(seen);
        main.post(new Runnable() {
            final Set<NetworkCallback> joined = new HashSet<>();

            @Override
            public void run() {
                Map<NetworkCallback, Object> requests = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
                for (Map.Entry<NetworkCallback, Object> request : new ArrayList<>(requests.entrySet())) {
                    NetworkRequest asked = ReflectionHelpers.getField(request.getValue(), "request");
                    if (asked.getNetworkSpecifier() instanceof WifiNetworkSpecifier && joined.add(request.getKey())) {
                        WifiNetworkSpecifier join = (WifiNetworkSpecifier) asked.getNetworkSpecifier();
                        if (join.ssidPatternMatcher.match(NAME) && ("\"" + KEY + "\"").equals(join.wifiConfiguration.preSharedKey)) {
                            shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(NAME.getBytes()).setNetworkId(21).build());
                            request.getKey().onAvailable(ShadowNetwork.newInstance(21));
                        }
                    }
                }
                main.postDelayed(this, 500);
            }
        });
        advertise(context, NAME, BLE_ADDRESS);
    }

    /** Advertises a camera by name and address (the phone's Bluetooth must be on). */
    public static void advertise(Context context, String name, String address) {
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice camera = adapter.getRemoteDevice(address);
        shadowOf(camera).setName(name);
        shadowOf(camera).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadow.extract(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(ROUTER_INFO,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            link.addDiscoverableService(service);
            BluetoothGattCallback phone = link.getGattCallback();
            link.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    phone.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                    phone.onCharacteristicWrite(g, written, status);
                    if (written.getUuid().equals(ROUTER_INFO)) {
                        DeviceServer.joinRouter(written.getValue());
                        main.post(() -> link.notifyDisconnection(address));
                    }
                }
            });
            main.post(() -> link.notifyConnection(address));
        });
        byte[] advertising = new byte[name.length() + 2];
        advertising[0] = (byte) (name.length() + 1);
        advertising[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, advertising, 2, name.length());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(camera, ScanRecord.parseFromBytes(advertising), -50, 0));
    }
}
