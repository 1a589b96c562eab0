// Stand-in for Minecraft: net.minecraft.core.BlockPos (a plain shell; members are added from the project's callers).
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
