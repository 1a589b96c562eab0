// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.Path (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.pathfinder;

public class Path {
}
