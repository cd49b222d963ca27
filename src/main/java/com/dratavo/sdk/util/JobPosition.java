/*
 * An immutable text value set once by the constructor, with no check; null is accepted.
 */
package com.dratavo.sdk.util;

/**
 * Consultant position, sent as consultant_position_id.
 */
public class JobPosition {
    private final String strValue;

    public JobPosition(String strValue) {
        this.strValue = strValue;
    }

    public String getStrValue() {
        return strValue;
    }
}
