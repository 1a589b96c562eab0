// Stand-in for Minecraft: net.minecraft.world.entity.EntityType (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static class Builder<T extends Entity> {
    }
    public interface EntityFactory<T extends Entity> {
    }
}
