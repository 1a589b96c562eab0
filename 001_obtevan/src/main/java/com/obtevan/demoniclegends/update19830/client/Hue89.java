/*
 * Produces tinted copies of textures as dynamic textures, keyed by the original location.
 * texture() reads View89.color and rebuilds the cache whenever that colour changes. clear() frees
 * the dynamic textures it registered.
 */
package com.obtevan.demoniclegends.update19830.client;

import com.obtevan.demoniclegends.update19830.View89;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/*
   Re-tints source textures with the current colour: each pixel keeps its alpha
   and scales the tint by its brightest channel. Results are cached per texture
   and rebuilt when the colour changes; large images are left untinted.
*/

public final class Hue89 {
    private static final Map<ResourceLocation, ResourceLocation> CACHE = new HashMap<>();

    private static int color = -1;

    public static int pixel(int argb, int tint) {
        // The brightest channel gives the value. For example, 0xFF804020 gives 0x80 = 128.
        int value = Math.max(argb & 255, Math.max(argb >> 8 & 255, argb >> 16 & 255));
        // The tint's low byte scales the value written at bits 16 to 23, and tint bits 16 to 23
        // scale the low byte. With value 128 and tint 0xFF0000, the result is 0xFF000080.
        return argb & 0xFF000000
                | value * (tint & 255) / 255 << 16
                | value * (tint >> 8 & 255) / 255 << 8
                | value * (tint >> 16 & 255) / 255;
    }

    public static ResourceLocation texture(ResourceLocation original) {
        if (original == null)
            return null;
        if (color != View89.color) {
            clear();
            color = View89.color;
        }
        ResourceLocation cached = CACHE.get(original);
        if (cached != null)
            return cached;
        // At most 8 textures are tinted. After that, new ones are returned untinted and are not
        // cached, so they are checked again on each call.
        if (CACHE.size() >= 8)
            return original;
        Minecraft minecraft = Minecraft.m_91087_();
        try (InputStream in = minecraft.m_91098_().m_215595_(original)) {
            NativeImage image = NativeImage.m_85058_(in);
            // The product is taken as a long so large dimensions cannot overflow. An image over 4M
            // pixels is cached as itself, so it is never loaded again.
            if ((long) image.m_84982_() * image.m_85084_() > 4 * 1024 * 1024) {
                image.close();
                CACHE.put(original, original);
                return original;
            }
            try {
                for (int y = 0; y < image.m_85084_(); y++)
                    for (int x = 0; x < image.m_84982_(); x++)
                        image.m_84988_(x, y, pixel(image.m_84985_(x, y), color));
                ResourceLocation dynamic = minecraft.m_91097_().m_118490_("newera_haki_19830", new DynamicTexture(image));
                CACHE.put(original, dynamic);
                return dynamic;
            } catch (Throwable thrown) {
                // The image is closed here only when registration has not taken it over. A
                // rethrown runtime error then reaches the outer catch.
                image.close();
                throw thrown;
            }
        } catch (IOException | RuntimeException ignored) {
            // A failed load maps the texture to itself, so it is not retried until the cache is
            // cleared.
            CACHE.put(original, original);
            return original;
        }
    }

    public static void clear() {
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        for (Map.Entry<ResourceLocation, ResourceLocation> entry : CACHE.entrySet())
            if (!entry.getKey().equals(entry.getValue()))
                manager.m_118513_(entry.getValue());
        CACHE.clear();
        color = -1;
    }

    private Hue89() {}
}
