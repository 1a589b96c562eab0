// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.ChestType.
package net.minecraft.world.level.block.state.properties;

public enum ChestType { SINGLE, LEFT, RIGHT }
