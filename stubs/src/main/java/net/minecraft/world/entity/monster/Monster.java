// Stand-in for Minecraft: net.minecraft.world.entity.monster.Monster (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Monster extends PathfinderMob implements Enemy {
}
