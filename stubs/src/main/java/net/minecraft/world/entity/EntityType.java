// Stand-in for Minecraft: net.minecraft.world.entity.EntityType (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public T m_20615_(net.minecraft.world.level.Level level) { return null; }
    public static net.minecraft.resources.ResourceLocation m_20613_(EntityType<?> type) { return net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type); }
    public static class Builder<T extends Entity> {
    }
    public interface EntityFactory<T extends Entity> {
    }
}
