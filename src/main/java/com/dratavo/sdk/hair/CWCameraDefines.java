/*
 * Enumerates camera modes: NONE, OFF, and moisture, scalp and HH modes.
 */
package com.dratavo.sdk.hair;

public class CWCameraDefines {

    public enum CAMERAMODE {
        NONE, OFF, MOISTURE, SCALP_DENSITY, SCALP_KERATIN, SCALP_SENSITIVITY_THICKNESS, HH_DENSITY, HH_SENSITIVITY_KERATIN, HH_UVL
    }
}
