// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.platform.NativeImage (an image in memory, pixels as ABGR ints).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean zero) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = javax.imageio.ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) {
            int argb = read.getRGB(x, y);
            image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
        }
        return image;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    /**
     * Frees nothing, as pixels sit in a Java array; Minecraft's image holds native memory that
     * close releases.
     */
    public void close() {}
}
