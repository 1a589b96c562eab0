// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.MobSpawnEvent (spawn checks and finalizeSpawn).
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.HasResult;

public class MobSpawnEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final ServerLevelAccessor level;
    private final double x, y, z;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) { super(mob); this.level = level; this.x = x; this.y = y; this.z = z; }
    @Override public Mob getEntity() { return (Mob) super.getEntity(); }
    public ServerLevelAccessor getLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** DENY: the type may not spawn here; ALLOW: it may; DEFAULT: the vanilla rule (getDefaultResult). */
    @HasResult
    public static class SpawnPlacementCheck<T extends Entity> extends Event {
        private final EntityType<T> entityType; private final ServerLevelAccessor level; private final MobSpawnType spawnType;
        private final BlockPos pos; private final RandomSource random; private final boolean defaultResult;
        public SpawnPlacementCheck(EntityType<T> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random, boolean defaultResult) {
            this.entityType = entityType; this.level = level; this.spawnType = spawnType; this.pos = pos; this.random = random; this.defaultResult = defaultResult;
        }
        public EntityType<T> getEntityType() { return entityType; }
        public ServerLevelAccessor getLevel() { return level; }
        public MobSpawnType getSpawnType() { return spawnType; }
        public BlockPos getPos() { return pos; }
        public RandomSource getRandom() { return random; }
        public boolean getDefaultResult() { return defaultResult; }
    }

    @HasResult
    public static class PositionCheck extends MobSpawnEvent {
        private final BaseSpawner spawner; private final MobSpawnType spawnType;
        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, BaseSpawner spawner) {
            super(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_()); this.spawnType = spawnType; this.spawner = spawner;
        }
        public BaseSpawner getSpawner() { return spawner; }
        public MobSpawnType getSpawnType() { return spawnType; }
    }

    /** Canceled: finalizeSpawn is skipped; setSpawnCancelled(true): the mob is not added at all. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType; private final BaseSpawner spawner;
        private DifficultyInstance difficulty; private SpawnGroupData spawnData; private CompoundTag spawnTag;
        public FinalizeSpawn(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag, BaseSpawner spawner) {
            super(entity, level, x, y, z); this.difficulty = difficulty; this.spawnType = spawnType; this.spawnData = spawnData; this.spawnTag = spawnTag; this.spawner = spawner;
        }
        public DifficultyInstance getDifficulty() { return difficulty; }
        public void setDifficulty(DifficultyInstance d) { difficulty = d; }
        public MobSpawnType getSpawnType() { return spawnType; }
        public SpawnGroupData getSpawnData() { return spawnData; }
        public void setSpawnData(SpawnGroupData d) { spawnData = d; }
        public CompoundTag getSpawnTag() { return spawnTag; }
        public void setSpawnTag(CompoundTag t) { spawnTag = t; }
        public BaseSpawner getSpawner() { return spawner; }
        public void setSpawnCancelled(boolean cancel) { getEntity().setSpawnCancelled(cancel); }
        public boolean isSpawnCancelled() { return getEntity().isSpawnCancelled(); }
    }
}
