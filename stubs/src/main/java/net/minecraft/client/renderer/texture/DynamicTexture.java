// Stand-in for Minecraft: net.minecraft.client.renderer.texture.DynamicTexture (a texture made from an image in memory; not uploaded).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    public NativeImage m_117991_() { return pixels; }
    public void m_117985_() {}
    public void close() { if (pixels != null) pixels.close(); pixels = null; }
}
