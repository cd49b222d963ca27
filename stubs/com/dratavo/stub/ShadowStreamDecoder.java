/*
 * Stand-in for libbasicplayer2, the stream decoder JStreamPlayer loads (no served package provides it), bound
 * the way Robolectric lets native methods be supplied: a shadow of JStreamPlayer whose @Implementation methods
 * take the place of its natives (listed in src/test/resources/robolectric.properties; once Robolectric
 * instruments the class, its static System.loadLibrary is a no-op). It decodes the stand-in camera's own frame
 * format (DeviceServer: a frame number, then the frame's RGB colour) into the 640x480 bitmap the player draws.
 */
package com.dratavo.stub;

import android.graphics.Bitmap;

import com.dratavo.ti.sdk.android.JStreamPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;

@Implements(JStreamPlayer.class)
public class ShadowStreamDecoder extends ShadowSurfaceView { // JStreamPlayer is a SurfaceView

    @Implementation
    protected int initFFMPEG() {
        return 0;
    }

    @Implementation
    protected int initDecoder(int mode, int width, int height, byte[] first, int size) {
        return size >= 8 ? 0 : -1;
    }

    @Implementation
    protected int renderFrame(Bitmap bitmap, byte[] frame, int size) {
        if (bitmap == null || size < 8) return -1;
        bitmap.eraseColor(0xFF000000 | ByteBuffer.wrap(frame).getInt(4));
        return 0;
    }

    @Implementation
    protected void closeDecoder() {
    }
}
