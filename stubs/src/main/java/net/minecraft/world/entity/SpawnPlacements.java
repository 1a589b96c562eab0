// Stand-in for Minecraft: net.minecraft.world.entity.SpawnPlacements (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public class SpawnPlacements {
    public enum Type {
    }
}
