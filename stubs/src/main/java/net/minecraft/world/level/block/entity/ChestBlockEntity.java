// Stand-in for Minecraft: net.minecraft.world.level.block.entity.ChestBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58918_, pos, state, 27); }
    protected net.minecraft.network.chat.Component m_6820_() { return net.minecraft.network.chat.Component.m_237115_("container.chest"); }
    protected net.minecraft.world.inventory.AbstractContainerMenu m_6555_(int id, net.minecraft.world.entity.player.Inventory inventory) { return net.minecraft.world.inventory.ChestMenu.m_39237_(id, inventory, this); }
}
