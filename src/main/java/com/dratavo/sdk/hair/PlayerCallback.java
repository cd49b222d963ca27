/*
 * The set of player events, covering connection, buttons, sleep, battery, focus, snapshot path,
 * firmware, errors and sleep interval. An implementer must write every method, because the
 * interface has no default bodies.
 */
package com.dratavo.sdk.hair;

/**
 * Events of the stream player (JStreamPlayer), delivered on the main thread.
 */
public interface PlayerCallback {
    void onConnected();

    void onDisconnected();

    void onPressModeButton();

    void onPressCaptureButton();

    void onStatusSleep(int status);

    void noticeLowBattery();

    void noticeChargingBattery();

    void getLevelBattery(int level);

    void getLevelFocusLocation(int location);

    void getPathSnapshot(String path);

    void getVersionFirmware(String version);

    void onErrorCode(int errorCode);

    void getCurrentSleepIntervalTime(int seconds);

    void getNewSleepIntervalTime(int seconds);

    void setStatusSleep(boolean enabled);
}
