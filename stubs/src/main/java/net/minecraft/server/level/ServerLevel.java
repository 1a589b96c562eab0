// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel (a plain shell; members are added from the project's callers).
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;

public class ServerLevel extends Level implements WorldGenLevel {
}
