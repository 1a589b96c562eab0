// Stand-in for Minecraft: net.minecraft.world.entity.Entity (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class Entity {
    public interface MoveFunction {
    }
    public enum RemovalReason {
    }
}
