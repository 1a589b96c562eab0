// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
}
