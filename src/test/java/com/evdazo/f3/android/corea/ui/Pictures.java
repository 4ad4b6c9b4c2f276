package com.evdazo.f3.android.corea.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Real PNG files of a given size, for the stub backend to serve. */
final class Pictures {

    private Pictures() {
    }

    /**
     * An all-black RGB PNG. Only its size tells pictures apart, and the tests check widths.
     */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
