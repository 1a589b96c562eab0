// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
