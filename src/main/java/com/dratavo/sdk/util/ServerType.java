package com.dratavo.sdk.util;

/**
 * Server set of the login and CRM APIs; the value picks the base URLs.
 */
public enum ServerType {
    DEVELOPMENT(0), PRODUCTION(1), CHINA_PROXY(2), EUROPE(3), CHINA_TENCENT(4);

    private final int value;

    ServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
