// Stand-in for Minecraft: net.minecraft.world.entity.player.Player (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
