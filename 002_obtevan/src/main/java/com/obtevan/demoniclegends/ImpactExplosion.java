/*
 * Runs capped vanilla explosions and shapes their effects through thread-local state that lasts
 * for one detonation. detonateBounded scales and clamps power and radius, builds a calculator that
 * confines breaking to a sphere of loaded blocks, sets the thread-locals, explodes, then restores
 * them in finally so a nested detonation hands its outer state back. While they are set, the
 * Detonate handler may strip all entities and trims the block list to a per-level budget. The join
 * handler then cancels item drops except the death loot that the drops handler marked.
 * rayBlockState and rayFluidState serve block reads from a cache once beginRay binds the
 * explosion.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.ExplosionBudget;
import com.obtevan.demoniclegends.upgrade.LokiHakiBursts;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImpactExplosion {
    /**
     * Cache for the running detonation; null when none runs on this thread.
     */
    private static final ThreadLocal<RayStates> RAYS = new ThreadLocal<>();
    /**
     * True while the running detonation must spare entities.
     */
    private static final ThreadLocal<Boolean> TERRAIN_ONLY =
            ThreadLocal.withInitial(() -> false);
    /**
     * Level of the running detonation; items joining it are cancelled and its block list is
     * budgeted.
     */
    private static final ThreadLocal<ServerLevel> NO_DROPS = new ThreadLocal<>();
    /**
     * Per-tick block cap passed to the budget; 4096 unless detonateCharged raises it.
     */
    private static final ThreadLocal<Integer> BLOCK_LIMIT =
            ThreadLocal.withInitial(() -> 4_096);
    /**
     * One budget per level; the weak keys release a level's entry once nothing else holds the
     * level.
     */
    private static final java.util.Map<ServerLevel, ExplosionBudget> BUDGETS =
            new java.util.WeakHashMap<>();
    private record Recent(long tick, Vec3 position, float requested) {}
    /**
     * Last request per source, used to skip a repeat in the same tick; WeakHashMap accepts a null
     * key, so sourceless calls share one entry.
     */
    private static final java.util.Map<Entity, Recent> RECENT =
            new java.util.WeakHashMap<>();
    /** Death loot of entities killed during a detonation, which the drops handler lets join. */
    private static final java.util.Map<Entity, Boolean> DEATH_LOOT =
            new java.util.WeakHashMap<>();
    /**
     * Size of the block list of the last explosion returned by the level, in one static field
     * shared by all callers.
     */
    public static int lastBlocks;

    public static void detonate(ServerLevel level, Entity source, DamageSource damage,
            Vec3 at, float power, float breakRadius, boolean panic, boolean breaking) {
        // Default caps are power 16 and radius 40, at the thread's current block limit.
        detonateBounded(level, source, damage, at, power, breakRadius, panic, breaking, 16F, 40F);
    }

    /**
     * Detonates with a larger per-tick block limit and wider power and radius caps,
     * always with TNT-style block interaction. preserveTerrain goes in as the panic flag: true
     * spares the entities and breaks the terrain only.
     */
    public static void detonateCharged(ServerLevel level, Entity source, DamageSource damage,
            Vec3 at, float power, float radius, boolean preserveTerrain) {
        // Saved and restored in finally so a nested or failing call leaves the thread's limit as
        // it found it.
        int previous = BLOCK_LIMIT.get();
        BLOCK_LIMIT.set(8_192);
        try {
            detonateBounded(level, source, damage, at, power, radius, preserveTerrain,
                    true, 64F, 128F);
        } finally {
            BLOCK_LIMIT.set(previous);
        }
    }

    public static void detonateBounded(ServerLevel level, Entity source, DamageSource damage,
            Vec3 at, float power, float breakRadius, boolean panic, boolean breaking,
            float maxPower, float maxRadius) {
        // Skips a call that repeats this source's last one in the same tick: a position within 0.1
        // blocks (squared distance under 0.01) and a radius within 0.1.
        Recent recent = RECENT.get(source);
        if (recent != null && recent.tick == level.m_46467_()
                && recent.position.m_82557_(at) < 0.01 && Math.abs(recent.requested - breakRadius) < 0.1) {
            return;
        }
        RECENT.put(source, new Recent(level.m_46467_(), at, breakRadius));
        // Only LegendEntity sources scale, and growth multiplies both power and radius before
        // clamping.
        float growth = source instanceof LegendEntity legend
                ? NidhoggScaling.power(legend) : 1F;
        // Example: radius 10 with growth 5 gives 50, clamped to 40 under detonate's caps; power 4
        // gives 20, clamped to 16. The floors of 0.5 and 0.1 keep zero or negative requests
        // positive.
        float radius = Math.max(0.5F, Math.min(maxRadius, breakRadius * growth));
        float explosionPower = Math.max(0.1F, Math.min(maxPower, power * growth));
        // Terrain needs both the level rule and the config flag; without it every block resists
        // and interaction is NONE.
        boolean allowTerrain = TerrainRules.allowed(level)
                && Boolean.TRUE.equals(LegendsConfig.BLAST_BLOCKS.get());
        // Blocks outside the loaded break sphere, or any block when terrain is not
        // allowed, are treated as unbreakable.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override public Optional<Float> m_6617_(Explosion explosion, BlockGetter reader,
                    BlockPos pos, BlockState state, FluidState fluid) {
                if (!allowTerrain || !level.m_46805_(pos)
                        || distanceSquared(pos, at) > radius * radius) return Optional.of(Float.MAX_VALUE);
                return super.m_6617_(explosion, reader, pos, state, fluid);
            }
            @Override public boolean m_6714_(Explosion explosion, BlockGetter reader,
                    BlockPos pos, BlockState state, float clampedPower) {
                // Also refuses blocks with negative destroy speed and blocks the source entity may
                // not destroy.
                if (!allowTerrain || !level.m_46805_(pos)
                        || distanceSquared(pos, at) > radius * radius
                        || state.m_60800_(reader, pos) < 0F
                        || (source != null && !state.canEntityDestroy(reader, pos, source))) return false;
                return super.m_6714_(explosion, reader, pos, state, clampedPower);
            }
        };
        // Block states read by this explosion's rays are cached for its duration.
        RayStates previousRays = RAYS.get();
        RAYS.set(new RayStates(level, at, radius, calculator, allowTerrain));
        boolean previous = TERRAIN_ONLY.get();
        ServerLevel previousWorld = NO_DROPS.get();
        TERRAIN_ONLY.set(panic);
        NO_DROPS.set(level);
        try {
            // TNT interaction when breaking, MOB otherwise; the false argument turns fire off.
            lastBlocks = level.m_254877_(source, damage, calculator, at.f_82479_, at.f_82480_,
                    at.f_82481_, explosionPower, false,
                    !allowTerrain ? Level.ExplosionInteraction.NONE
                    : breaking ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.MOB)
                    .m_46081_().size();
        } finally {
            if (previousRays == null) RAYS.remove();
            else RAYS.set(previousRays);
            TERRAIN_ONLY.set(previous);
            if (previousWorld == null) NO_DROPS.remove();
            else NO_DROPS.set(previousWorld);
        }
        // Runs after the finally, so it sees this detonation's thread-local state already
        // restored.
        LokiHakiBursts.after(level, source, at);
    }

    /**
     * Per-detonation view of block states inside the break sphere, caching each chunk's loaded
     * check and each block read so repeated rays do not query the level again.
     */
    private static final class RayStates {
        final ServerLevel level;
        final Vec3 center;
        final double radius;
        final ExplosionDamageCalculator calculator;
        final boolean allowTerrain;
        /**
         * Bound by beginRay; until then the ray methods bypass this cache.
         */
        Explosion explosion;
        final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<Boolean> loaded = new Long2ObjectOpenHashMap<>();

        RayStates(ServerLevel level, Vec3 center, double radius,
                ExplosionDamageCalculator calculator, boolean allowTerrain) {
            this.level = level;
            this.center = center;
            // Stored squared so it compares directly with distanceSquared.
            this.radius = radius * radius;
            this.calculator = calculator;
            this.allowTerrain = allowTerrain;
        }

        /**
         * Returns one fixed block state when terrain is off, the position lies outside the sphere
         * or the build height, or its chunk is not already at full status; the false argument
         * keeps the lookup from loading the chunk.
         */
        BlockState get(BlockPos pos) {
            if (!allowTerrain || distanceSquared(pos, center) > radius
                    || pos.m_123342_() < level.m_141937_()
                    || pos.m_123342_() >= level.m_151558_()) return Blocks.f_50752_.m_49966_();
            int chunkX = pos.m_123341_() >> 4;
            int chunkZ = pos.m_123343_() >> 4;
            // Chunk X fills the low 32 bits and chunk Z the high 32, e.g. chunk (-1, 2) gives low
            // 0xFFFFFFFF and high 2; the mask stops a negative X from sign-extending into Z.
            long key = chunkX & 0xFFFFFFFFL | ((long) chunkZ) << 32;
            Boolean ready = loaded.get(key);
            if (ready == null) {
                ready = level.m_6522_(chunkX, chunkZ, ChunkStatus.f_62326_, false) != null;
                loaded.put(key, ready);
            }
            if (!ready) return Blocks.f_50752_.m_49966_();
            // Cached by packed block position, so each block is read from the level once per
            // detonation.
            long block = pos.m_121878_();
            BlockState state = states.get(block);
            if (state == null) {
                state = level.m_8055_(pos);
                states.put(block, state);
            }
            return state;
        }
    }

    /**
     * Binds the explosion only when its calculator is the one this thread's current detonation
     * built; any other explosion stays unbound and reads the level directly.
     */
    public static void beginRay(Explosion explosion, ExplosionDamageCalculator calculator) {
        RayStates ray = RAYS.get();
        if (ray != null && ray.calculator == calculator) ray.explosion = explosion;
    }

    public static BlockState rayBlockState(Explosion explosion, Level level, BlockPos pos) {
        RayStates ray = RAYS.get();
        // Any other explosion or level reads the world directly.
        if (ray == null || ray.explosion != explosion || ray.level != level) return level.m_8055_(pos);
        return ray.get(pos);
    }

    public static FluidState rayFluidState(Explosion explosion, Level level, BlockPos pos) {
        RayStates ray = RAYS.get();
        if (ray == null || ray.explosion != explosion || ray.level != level) return level.m_6425_(pos);
        // The fluid is taken from the cached block state, so both reads agree.
        return ray.get(pos).m_60819_();
    }

    /**
     * Measures from the block's center, hence the 0.5 offsets.
     */
    private static double distanceSquared(BlockPos pos, Vec3 center) {
        double dx = pos.m_123341_() + .5 - center.f_82479_,
                dy = pos.m_123342_() + .5 - center.f_82480_,
                dz = pos.m_123343_() + .5 - center.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void entities(ExplosionEvent.Detonate event) {
        // At lowest priority this runs after other handlers; it spares entities for any explosion
        // fired on this thread while a panic detonation runs.
        if (TERRAIN_ONLY.get()) event.getAffectedEntities().clear();
        ServerLevel level = NO_DROPS.get();
        if (level != null && event.getLevel() == level) {
            List<BlockPos> blocks = event.getAffectedBlocks();
            ExplosionBudget budget = BUDGETS.computeIfAbsent(level,
                    ignored -> new ExplosionBudget());
            // take decides how many of the blocks fit this tick's budget, and the list is cut from
            // its end, e.g. 5000 blocks with 4096 allowed drops the last 904.
            int allowed = budget.take(level.m_46467_(), blocks.size(), BLOCK_LIMIT.get());
            if (allowed < blocks.size()) blocks.subList(allowed, blocks.size()).clear();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event) {
        // Item entities that join the detonating level during the detonation are cancelled, so its
        // broken blocks drop nothing; the death loot of the entities it kills still joins.
        if (event.getEntity() instanceof ItemEntity && NO_DROPS.get() == event.getLevel()
                && DEATH_LOOT.remove(event.getEntity()) == null) {
            // remove consumes the death-loot mark, so each marked item passes only once.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void deathLoot(LivingDropsEvent event) {
        // The loot of an entity that dies in the detonating level is no block drop.
        if (NO_DROPS.get() == event.getEntity().m_9236_()) {
            // LivingDropsEvent fires before its drops join the level, so the marks are in place by
            // the time the join handler sees those items.
            for (ItemEntity item : event.getDrops()) DEATH_LOOT.put(item, true);
        }
    }
}
