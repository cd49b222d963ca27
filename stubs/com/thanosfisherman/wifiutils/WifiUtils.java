// Stand-in for the unserved WifiUtils library (com.thanosfisherman.wifiutils): only the members the
// compiled code calls. The library's log switch has nothing to log here.
package com.thanosfisherman.wifiutils;

public final class WifiUtils {
    private WifiUtils() {}

    public static void enableLog(boolean enabled) {}
}
