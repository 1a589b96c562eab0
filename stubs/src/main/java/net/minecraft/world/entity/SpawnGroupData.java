// Stand-in for Minecraft: net.minecraft.world.entity.SpawnGroupData (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
