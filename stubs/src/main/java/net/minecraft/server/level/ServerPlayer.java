// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer (a plain shell; members are added from the project's callers).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_;
}
