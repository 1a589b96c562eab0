// Stand-in for Minecraft: net.minecraft.world.level.block.ChestBlock (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
}
