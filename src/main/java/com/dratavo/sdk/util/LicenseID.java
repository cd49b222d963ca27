/*
 * The server gets the explicit value, not the ordinal: STANDARD sends 1 and PROFESSIONAL sends 2.
 */
package com.dratavo.sdk.util;

/**
 * CRM license_version_id.
 */
public enum LicenseID {
    STANDARD(1), PROFESSIONAL(2);

    private final int value;

    LicenseID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
