// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockState (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state;

public class BlockState {
}
