// Stand-in for Minecraft: net.minecraft.world.level.LevelAccessor (a plain shell; members are added from the project's callers).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter, LevelWriter {
}
