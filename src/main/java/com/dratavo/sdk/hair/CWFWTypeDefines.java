/*
 * Declares one enum holding the two handset FW types, TI and RV.
 */
package com.dratavo.sdk.hair;

public class CWFWTypeDefines {

    public enum HANDSET_FW_TYPE {
        TI, RV
    };
}
