// Stand-in for Minecraft: net.minecraft.client.renderer.texture.MissingTextureAtlasSprite (the missing texture's id).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation f_118060_ = new ResourceLocation("missingno");

    public static ResourceLocation m_118071_() {
        return f_118060_;
    }
}
