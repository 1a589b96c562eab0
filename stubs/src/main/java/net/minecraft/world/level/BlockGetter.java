// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter (a plain shell; members are added from the project's callers).
package net.minecraft.world.level;

public interface BlockGetter {
}
