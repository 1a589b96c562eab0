// Stand-in for Minecraft: net.minecraft.world.level.block.state.StateDefinition (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
    public static class Builder<O, S> {
    }
}
