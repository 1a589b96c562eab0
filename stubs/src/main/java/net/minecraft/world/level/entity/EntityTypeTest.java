// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTypeTest (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
}
