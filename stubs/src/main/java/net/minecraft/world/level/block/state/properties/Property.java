// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.Property (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
