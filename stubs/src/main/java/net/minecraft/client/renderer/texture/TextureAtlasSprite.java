// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlasSprite (a sprite of an atlas; here it spans the whole texture).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public float m_118367_(double u) { return (float) (u / 16.0); }
    public float m_118393_(double v) { return (float) (v / 16.0); }
    public ResourceLocation m_245424_() { return name; }
}
