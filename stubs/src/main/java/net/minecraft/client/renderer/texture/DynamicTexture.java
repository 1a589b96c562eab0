// Stand-in for Minecraft: net.minecraft.client.renderer.texture.DynamicTexture (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
