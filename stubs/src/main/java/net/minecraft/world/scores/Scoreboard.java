// Stand-in for Minecraft: net.minecraft.world.scores.Scoreboard (a plain shell; members are added from the project's callers).
package net.minecraft.world.scores;

public class Scoreboard {
}
