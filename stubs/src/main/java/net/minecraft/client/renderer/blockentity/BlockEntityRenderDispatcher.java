// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (a shell).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
