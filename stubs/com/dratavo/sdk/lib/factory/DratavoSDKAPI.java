package com.dratavo.sdk.lib.factory;

/**
 * Stand-in for the maker's closed library: its LED and image-control tables, shading values and
 * hydration correction are not in the tree. The values here are neutral ones that let the calls
 * run; they are not the maker's.
 */
public class DratavoSDKAPI {

    /**
     * Light source 0 (PPL) for every camera.
     */
    public int getLedForCamera(int camera) {
        return 0;
    }

    /**
     * 13 rows of 2; rows 10-12 (the only ones read) hold the fallback gains ScalpDensityLed1Task
     * writes to the same sensor slots.
     */
    public int[][] getRVImageControlSet(int camera) {
        int[][] set = new int[13][2];
        set[10] = new int[]{2, 133};
        set[11] = new int[]{1, 216};
        set[12] = new int[]{2, 201};
        return set;
    }

    public int[][] getImageControlSet(int camera) {
        return getRVImageControlSet(camera);
    }

    /**
     * 62 zero bytes.
     */
    public byte[] getShadingValue() {
        return new byte[62];
    }

    /**
     * No correction: the raw value.
     */
    public int getHydrationCorrection(int deviceType, int[] calibration, int raw) {
        return raw;
    }
}
