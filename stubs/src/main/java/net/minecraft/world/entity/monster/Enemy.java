// Stand-in for Minecraft: net.minecraft.world.entity.monster.Enemy (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
