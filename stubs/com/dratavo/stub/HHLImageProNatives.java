/*
 * Stand-in for the native library JNIHHLImageProCWCore (the maker's closed image processing), as a
 * Robolectric shadow of JNIHHLImageProCW (registered in robolectric.properties). Only the calls the
 * app makes are here: readMaskHH*Jni draw the cloud's mask image over the original capture and save
 * the result as a JPG.
 */
package com.dratavo.stub;

import com.dratavo.jniimagepro.local.JNIHHLImageProCW;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(value = JNIHHLImageProCW.class, isInAndroidSdk = false)
public class HHLImageProNatives {

    @Implementation
    protected double readMaskHHHairDensityJni(String imageName, String maskName, String strROIName) {
        return overlay(imageName, maskName, strROIName);
    }

    @Implementation
    protected double readMaskHHScalpSebumJni(String imageName, String maskName, String strROIName) {
        return overlay(imageName, maskName, strROIName);
    }

    @Implementation
    protected double readMaskHHScalpKeratinJni(String imageName, String maskName, String strROIName) {
        return overlay(imageName, maskName, strROIName);
    }

    @Implementation
    protected double readMaskHHScalpImpuritiesJni(String imageName, String maskName, String strROIName) {
        return overlay(imageName, maskName, strROIName);
    }

    @Implementation
    protected double readMaskHHScalpRednessJni(String imageName, String maskName, String strROIName) {
        return overlay(imageName, maskName, strROIName);
    }

    /** The mask, stretched to the image, drawn at 60 % over it; an unreadable file throws. */
    static double overlay(String imageName, String maskName, String outputName) {
        try {
            BufferedImage image = read(imageName);
            BufferedImage mask = read(maskName);
            BufferedImage output = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = output.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            graphics.drawImage(mask, 0, 0, image.getWidth(), image.getHeight(), null);
            graphics.dispose();
            if (!ImageIO.write(output, "jpg", new File(outputName))) throw new IOException("no JPG writer");
            return 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedImage read(String path) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) throw new IOException("not an image: " + path);
        return image;
    }
}
