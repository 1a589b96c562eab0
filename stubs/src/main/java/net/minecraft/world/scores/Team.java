// Stand-in for Minecraft: net.minecraft.world.scores.Team (a plain shell; members are added from the project's callers).
package net.minecraft.world.scores;

public abstract class Team {
}
