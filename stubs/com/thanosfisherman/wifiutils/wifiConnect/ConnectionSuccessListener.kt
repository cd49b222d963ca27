// Stand-in for WifiUtils' ConnectionSuccessListener (the library is not served here).
package com.thanosfisherman.wifiutils.wifiConnect

interface ConnectionSuccessListener {
    fun success()
    fun failed(errorCode: ConnectionErrorCode)
}
