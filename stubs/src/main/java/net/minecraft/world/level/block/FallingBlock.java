// Stand-in for Minecraft: net.minecraft.world.level.block.FallingBlock (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
}
