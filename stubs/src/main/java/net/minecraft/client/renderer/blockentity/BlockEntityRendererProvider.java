// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity> {
    public static class Context {
    }
}
