// Stand-in for Minecraft: net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.entity;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
}
