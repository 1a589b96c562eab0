// Stand-in for Minecraft: net.minecraft.world.entity.TamableAnimal (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
}
