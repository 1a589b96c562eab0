// Stand-in for Minecraft: net.minecraft.world.entity.Mob (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
