// Stand-in for Minecraft: net.minecraft.client.renderer.ItemInHandRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
