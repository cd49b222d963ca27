// Stand-in for WifiUtils' ConnectionErrorCode (the library is not served here).
package com.thanosfisherman.wifiutils.wifiConnect

enum class ConnectionErrorCode {
    COULD_NOT_ENABLE_WIFI,
    COULD_NOT_SCAN,
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    AUTHENTICATION_ERROR_OCCURRED,
    COULD_NOT_CONNECT,
    TIMEOUT_OCCURRED,
    USER_CANCELLED,
    ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION
}
