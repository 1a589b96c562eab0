// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.IntegerProperty (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
}
