// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlas (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
