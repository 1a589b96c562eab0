// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.Node (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.pathfinder;

public class Node {
}
