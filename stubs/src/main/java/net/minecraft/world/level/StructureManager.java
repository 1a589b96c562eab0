// Stand-in for Minecraft: net.minecraft.world.level.StructureManager (only named as a parameter type by the project).
package net.minecraft.world.level;

public class StructureManager {
}
