// Stand-in for Minecraft: net.minecraft.world.level.block.EntityBlock (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

public interface EntityBlock {
}
