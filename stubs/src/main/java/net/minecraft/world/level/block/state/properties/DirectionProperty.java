// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.DirectionProperty (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
}
