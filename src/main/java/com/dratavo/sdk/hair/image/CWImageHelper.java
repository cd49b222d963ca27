package com.dratavo.sdk.hair.image;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CWImageHelper {

    /**
     * Reads the four bytes at offset as an int in the given byte order.
     */
    public static int ByteToInt(byte[] b, int offset, ByteOrder order) {
        return ByteBuffer.wrap(b, offset, 4).order(order).getInt();
    }
}
