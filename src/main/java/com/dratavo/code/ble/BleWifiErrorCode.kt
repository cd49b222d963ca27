/*
 * Pairs each named Bluetooth, Wi-Fi or connection error with a numeric id.
 */
package com.dratavo.code.ble

enum class BleWifiErrorCode(val id: Int) {
    NONE(0),
    BLUETOOTH_NOT_ENABLE(80001),
    WIFI_NOT_ENABLE(80002),
    LOCATION_NOT_ENABLE(80003),
    ROUTER_NOT_CONNECTED(80004),
    ADDRESS_NOT_FOUND(80005),
    WRITE_FAIL(80006),
    CONNECTION_FAILS(80007),
    SERVICE_NOT_AVAILABLE(80008),
    CHARACTERISTIC_NOT_AVAILABLE(80009);

    companion object {
        fun fromId(id: Int): BleWifiErrorCode {
            // Linear search over all cases; an unmatched id, e.g. 12345, yields NONE rather than
            // failing.
            return values().find { it.id == id } ?: NONE
        }
    }
}
