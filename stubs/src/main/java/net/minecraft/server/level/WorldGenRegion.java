// Stand-in for Minecraft: net.minecraft.server.level.WorldGenRegion (a plain shell; members are added from the project's callers).
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public class WorldGenRegion implements WorldGenLevel {
}
