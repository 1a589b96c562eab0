// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BaseContainerBlockEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
}
