// Stand-in for Minecraft Forge: net.minecraftforge.entity.IEntityAdditionalSpawnData (a plain shell; members are added from the project's callers).
package net.minecraftforge.entity;

public interface IEntityAdditionalSpawnData {
}
