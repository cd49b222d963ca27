package com.dratavo.sdk.util;

/**
 * Customer (USER) or consultant (BM) account; picks the customer or consultant paths.
 */
public enum UserType {
    USER(0), BM(1);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UserType getUserType(int value) {
        return value == BM.value ? BM : USER;
    }
}
