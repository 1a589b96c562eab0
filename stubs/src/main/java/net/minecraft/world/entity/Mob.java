// Stand-in for Minecraft: net.minecraft.world.entity.Mob (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, net.minecraft.nbt.CompoundTag tag) { return data; }
}
