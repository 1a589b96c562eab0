// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockBehaviour (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
    }
}
