// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
