// Stand-in for Minecraft: net.minecraft.world.entity.player.Abilities (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.player;

public class Abilities {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
}
