/*
 * Stand-in for the image-processing natives of com.dratavo.jniimagepro (libJNIHHMaskingImageProCWCore,
 * libJNIHHLImageProCWCore; no served package provides them), bound the way Robolectric lets native methods be
 * supplied: shadows whose @Implementation methods take the place of the natives (listed in
 * src/test/resources/robolectric.properties; once Robolectric instruments the classes, their static
 * System.loadLibrary is a no-op). They write the files the callers read: the region of interest of a capture
 * (the centre square of the image) and an analysed image (the cloud's mask laid over the image). The maker's
 * image analysis is not in them.
 */
package com.dratavo.stub;

import com.dratavo.jniimagepro.local.JNIHHLImageProCW;
import com.dratavo.jniimagepro.masking.JNIHHMaskingImageProCW;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ShadowImageNatives {
    private ShadowImageNatives() {
    }

    /** The centre square of the image, written as JPEG; 0 when done. */
    static double roi(String image, String output) throws IOException {
        BufferedImage capture = ImageIO.read(new File(image));
        int side = Math.min(capture.getWidth(), capture.getHeight());
        BufferedImage square = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        square.createGraphics().drawImage(capture, (side - capture.getWidth()) / 2, (side - capture.getHeight()) / 2, null);
        return ImageIO.write(square, "jpg", new File(output)) ? 0 : -1;
    }

    /** The mask drawn half-transparent over the image, scaled to it, written as JPEG. */
    static double overlay(String image, String mask, String output) throws IOException {
        BufferedImage original = ImageIO.read(new File(image));
        BufferedImage analysed = new BufferedImage(original.getWidth(), original.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = analysed.createGraphics();
        canvas.drawImage(original, 0, 0, null);
        canvas.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        canvas.drawImage(ImageIO.read(new File(mask)), 0, 0, original.getWidth(), original.getHeight(), null);
        return ImageIO.write(analysed, "jpg", new File(output)) ? 0 : -1;
    }

    @Implements(JNIHHMaskingImageProCW.class)
    public static class Masking {
        @Implementation
        protected static double getHHROIJni(String imageName, String output) throws IOException {
            return roi(imageName, output);
        }
    }

    @Implements(JNIHHLImageProCW.class)
    public static class Local {
        @Implementation
        protected double getHHROIJni(String imageName, String output) throws IOException {
            return roi(imageName, output);
        }

        @Implementation
        protected double readMaskHHHairDensityJni(String imageName, String maskName, String output) throws IOException {
            return overlay(imageName, maskName, output);
        }

        @Implementation
        protected double readMaskHHScalpSebumJni(String imageName, String maskName, String output) throws IOException {
            return overlay(imageName, maskName, output);
        }

        @Implementation
        protected double readMaskHHScalpKeratinJni(String imageName, String maskName, String output) throws IOException {
            return overlay(imageName, maskName, output);
        }

        @Implementation
        protected double readMaskHHScalpImpuritiesJni(String imageName, String maskName, String output) throws IOException {
            return overlay(imageName, maskName, output);
        }

        @Implementation
        protected double readMaskHHScalpRednessJni(String imageName, String maskName, String output) throws IOException {
            return overlay(imageName, maskName, output);
        }
    }
}
