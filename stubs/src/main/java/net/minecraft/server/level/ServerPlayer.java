// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer (a plain shell; members are added from the project's callers).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
