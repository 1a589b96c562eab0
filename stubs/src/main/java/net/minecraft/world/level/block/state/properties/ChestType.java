// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.ChestType (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
}
