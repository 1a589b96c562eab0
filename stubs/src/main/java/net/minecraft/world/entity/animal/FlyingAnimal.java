// Stand-in for Minecraft: net.minecraft.world.entity.animal.FlyingAnimal (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
