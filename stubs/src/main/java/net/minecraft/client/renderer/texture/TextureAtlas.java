// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlas (atlas ids).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
}
