// Stand-in for Minecraft: net.minecraft.server.level.WorldGenRegion (only named by the project's world-generation hooks).
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public abstract class WorldGenRegion implements WorldGenLevel {
}
