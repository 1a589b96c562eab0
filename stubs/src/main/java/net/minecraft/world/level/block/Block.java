// Stand-in for Minecraft: net.minecraft.world.level.block.Block (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block extends BlockBehaviour implements ItemLike {
}
