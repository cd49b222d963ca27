package com.dratavo.sdk.util;

/**
 * Consultant company id sent to the servers.
 */
public enum CompanyInfo {
    DRATAVO_COMPANY(1);

    private final int value;

    CompanyInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
