// Stand-in for Minecraft: net.minecraft.world.entity.SpawnPlacements (where and when each entity type may spawn naturally).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Unlike Minecraft's class, nothing here reads registrations back, so no spawn rule is ever
 * checked.
 */
public class SpawnPlacements {
    private record Data(Heightmap.Types heightMap, Type placement, SpawnPredicate<?> predicate) {}
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    public static <T extends Mob> void m_21754_(EntityType<T> type, Type placement, Heightmap.Types heightMap, SpawnPredicate<T> predicate) {
        if (DATA_BY_TYPE.put(type, new Data(heightMap, placement, predicate)) != null) throw new IllegalStateException("Duplicate registration for type " + EntityType.m_20613_(type));
    }

    public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }
}
