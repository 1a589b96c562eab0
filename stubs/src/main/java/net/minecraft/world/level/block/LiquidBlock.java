// Stand-in for Minecraft: net.minecraft.world.level.block.LiquidBlock (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
