// Stand-in for Minecraft: net.minecraft.client.player.AbstractClientPlayer (a plain shell; members are added from the project's callers).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
