// Stand-in for Minecraft: net.minecraft.client.renderer.LevelRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public class LevelRenderer {
}
