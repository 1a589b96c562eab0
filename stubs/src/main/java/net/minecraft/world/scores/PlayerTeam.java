// Stand-in for Minecraft: net.minecraft.world.scores.PlayerTeam (a plain shell; members are added from the project's callers).
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
}
