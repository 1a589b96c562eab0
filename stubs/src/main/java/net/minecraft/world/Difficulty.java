// Stand-in for Minecraft: net.minecraft.world.Difficulty (a plain shell; members are added from the project's callers).
package net.minecraft.world;

public enum Difficulty {
}
