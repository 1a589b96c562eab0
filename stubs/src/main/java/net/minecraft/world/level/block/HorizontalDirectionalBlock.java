// Stand-in for Minecraft: net.minecraft.world.level.block.HorizontalDirectionalBlock (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
}
