// Stand-in for Minecraft: net.minecraft.client.renderer.block.model.BakedQuad (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
