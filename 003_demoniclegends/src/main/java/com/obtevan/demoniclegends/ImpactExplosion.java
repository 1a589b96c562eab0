/*
 * Runs explosions for the mod's entities within caps and a shared work budget. Every public entry
 * point funnels into runBounded, which rejects non-finite input, skips a repeat from the same
 * source in the same tick, scales LegendEntity blasts and clamps them. Block-breaking blasts hand
 * terrain to TerrainQueue and only play effects; others run the level's explosion with a
 * calculator that resists everything, while thread-local context steers the ray hooks and the
 * event handlers that trim blocks to the budget and cancel non-loot item drops.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.BlastEffects;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.TerrainQueue;
import com.obtevan.demoniclegends.upgrade.ExplosionBudget;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Iterator;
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
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImpactExplosion {
    /**
     * Last blast per source: the level's m_46467_ value, the center and the radius before scaling.
     */
    private record Recent(long tick, Vec3 position, float requested) {
    }

    /**
     * Thread-locals carry the running blast's context to hooks and handlers on the same thread;
     * runBounded saves and restores them, so a nested blast leaves the outer context intact.
     */
    private static final ThreadLocal<RayStates> RAYS = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> TERRAIN_ONLY = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<ServerLevel> NO_DROPS = new ThreadLocal<>();
    private static final ThreadLocal<Integer> BLOCK_LIMIT = ThreadLocal.withInitial(() -> 4096);
    private static final Map<ServerLevel, ExplosionBudget> BUDGETS =
            new WeakHashMap<>();
    private static final Map<Entity, Recent> RECENT =
            new WeakHashMap<>();
    /** Death loot of entities killed during a bounded blast, which the drops handler lets join. */
    private static final Map<Entity, Boolean> DEATH_LOOT =
            new WeakHashMap<>();
    /**
     * Entry count of the last explosion's m_46081_() list; it stays 0 when runBounded returns
     * early or takes the queue path.
     */
    public static int lastBlocks;

    public static void detonate(ServerLevel level, Entity source, DamageSource damage, Vec3 center, float power,
                                float radius, boolean breakBlocks, boolean tntStyle) {
        detonateBounded(level, source, damage, center, power, radius, breakBlocks, tntStyle, 16, 40);
    }

    /**
     * A TNT-style detonation with a raised block limit and higher power and radius caps; a
     * non-null resistance calculator gives the queued terrain's block resistance.
     */
    public static void detonateCharged(ServerLevel level, Entity source, DamageSource damage, Vec3 center,
                                       float power, float radius, boolean breakBlocks,
                                       ExplosionDamageCalculator resistance) {
        // The prior limit is restored in finally, so a throw leaves later detonations on this
        // thread at their own limit.
        int previous = BLOCK_LIMIT.get();
        BLOCK_LIMIT.set(8192);
        try {
            runBounded(level, source, damage, center, power, radius, breakBlocks, true, 64, 128, true, resistance);
        } finally {
            BLOCK_LIMIT.set(previous);
        }
    }

    /** Detonates within the given caps, scaled by the source's Nidhogg power. */
    public static void detonateBounded(ServerLevel level, Entity source, DamageSource damage, Vec3 center,
                                       float power, float radius, boolean breakBlocks, boolean tntStyle,
                                       float maxPower, float maxRadius) {
        runBounded(level, source, damage, center, power, radius, breakBlocks, tntStyle,
                maxPower, maxRadius, true, null);
    }

    /** Runs an unscaled explosion; returns an inert explosion when the blast was skipped. */
    public static Explosion nativeBlast(ServerLevel level, Entity source, DamageSource damage, Vec3 center,
                                        float power, boolean tntStyle) {
        // Radius follows power: power 4 gives 7.2, clamped to 0.5..128. The power cap is the power
        // itself and scaling is off, so the blast runs at the given power, floored at 0.1.
        Explosion explosion = runBounded(level, source, damage, center, power,
                Math.max(0.5F, Math.min(128.0F, power * 1.8F)), false, tntStyle,
                power, 128.0F, false, null);
        // An inert KEEP explosion is returned when runBounded gave null, so callers always get an
        // object.
        return explosion != null ? explosion : new Explosion(level, source, center.f_82479_, center.f_82480_,
                center.f_82481_, Math.max(0.1F, power), false, Explosion.BlockInteraction.KEEP);
    }

    private static Explosion runBounded(ServerLevel level, Entity source, DamageSource damage, Vec3 center,
                                        float power, float radius, boolean breakBlocks, boolean tntStyle,
                                        float powerMaximum, float radiusMaximum, boolean relevance,
                                        ExplosionDamageCalculator resistance) {
        lastBlocks = 0;
        // Summing the coordinates catches NaN or infinity in any of them with one check.
        if (level == null || center == null || !Double.isFinite(center.f_82479_ + center.f_82480_
                + center.f_82481_) || !Float.isFinite(power) || !Float.isFinite(radius)
                || !Float.isFinite(powerMaximum) || !Float.isFinite(radiusMaximum)) return null;
        // Skip a repeat of the same blast from the same source in the same tick.
        float requestedRadius = radius;
        Recent recent = RECENT.get(source);
        if (recent != null && recent.tick == level.m_46467_()
                && recent.position.m_82557_(center) < 0.01
                && Math.abs(recent.requested - requestedRadius) < 0.1) {
            return null;
        }
        // The entry is stored before later checks, so even a queued blast suppresses its repeat;
        // sourceless blasts share the null key.
        RECENT.put(source, new Recent(level.m_46467_(), center, requestedRadius));
        // Example: power 10 and radius 20 from a legend whose NidhoggScaling.power is 3, under
        // caps 16 and 40, give radius 40 and power 16.
        float scale = relevance && source instanceof LegendEntity legend ? NidhoggScaling.power(legend) : 1F;
        float effectiveRadius = Math.max(0.5F, Math.min(radiusMaximum, radius * scale));
        float effectivePower = Math.max(0.1F, Math.min(powerMaximum, power * scale));
        // Terrain changes need the level rules, the BLAST_BLOCKS config and, for a sourced blast,
        // the mob griefing event.
        boolean terrainCreationAllowed = TerrainRules.allowed(level)
                && Boolean.TRUE.equals(LegendsConfig.BLAST_BLOCKS.get())
                && (source == null
                || ForgeEventFactory.getMobGriefingEvent(level, source));
        if (breakBlocks) {
            // Terrain goes through the queue; only the effects play here.
            if (terrainCreationAllowed && source != null) {
                TerrainQueue.blast(level, source, center, effectivePower, effectiveRadius, true, resistance);
            }
            BlastEffects.play(level, center);
            return null;
        }
        var calculator = new ExplosionDamageCalculator() {
            @Override
            public Optional<Float> m_6617_(Explosion explosion, BlockGetter level, BlockPos pos, BlockState block, FluidState fluid) {
                // Every block resists fully, so the explosion itself breaks nothing.
                return Optional.of(Float.MAX_VALUE);
            }

            @Override
            public boolean m_6714_(Explosion explosion, BlockGetter level, BlockPos pos, BlockState block, float remaining) {
                return false;
            }
        };
        RayStates previousRay = RAYS.get();
        // Built with terrain false, so get answers the default Blocks.f_50016_ state for every
        // position during these rays.
        RayStates rays = new RayStates(level, center, effectiveRadius, calculator, false);
        RAYS.set(rays);
        boolean previous = TERRAIN_ONLY.get();
        ServerLevel previousNoDrops = NO_DROPS.get();
        TERRAIN_ONLY.set(breakBlocks);
        // Item entities that join this level during the blast are cancelled, except the death
        // loot of the entities it kills.
        NO_DROPS.set(level);
        try {
            // Block lookups during the rays go through the cached, budgeted RayStates.
            Explosion explosion = level.m_254877_(source, damage, calculator, center.f_82479_,
                    center.f_82480_, center.f_82481_, effectivePower, false, !terrainCreationAllowed
                            ? Level.ExplosionInteraction.NONE : tntStyle ? Level.ExplosionInteraction.TNT
                            : Level.ExplosionInteraction.MOB);
            lastBlocks = explosion.m_46081_().size();
            // The identity check confirms beginRay bound this explosion to these RayStates, so
            // terrain is queued only for a blast that went through the hooks.
            if (terrainCreationAllowed && source != null && rays.explosion == explosion)
                TerrainQueue.blast(level, source, center, effectivePower, effectiveRadius, false, resistance);
            return explosion;
        } finally {
            if (previousRay == null) RAYS.remove(); else RAYS.set(previousRay);
            TERRAIN_ONLY.set(previous);
            if (previousNoDrops == null) NO_DROPS.remove(); else NO_DROPS.set(previousNoDrops);
        }
    }

    /**
     * Per-blast lookup cache keyed by packed position, with a per-chunk loaded flag, so each block
     * is read from the world at most once.
     */
    private static final class RayStates {
        final ServerLevel level;
        final Vec3 center;
        final double radiusSquared;
        final ExplosionDamageCalculator calculator;
        final boolean terrain;
        /**
         * Set by beginRay; the hooks use the cache only for this explosion.
         */
        Explosion explosion;
        final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<Boolean> loaded = new Long2ObjectOpenHashMap<>();

        RayStates(ServerLevel level, Vec3 center, double radius, ExplosionDamageCalculator calculator,
                  boolean terrain) {
            this.level = level;
            this.center = center;
            this.radiusSquared = radius * radius;
            this.calculator = calculator;
            this.terrain = terrain;
        }

        BlockState get(BlockPos position) {
            // Positions beyond the radius, below m_141937_, or at or above m_151558_ answer the
            // default Blocks.f_50016_ state without touching the world.
            if (!terrain || distanceSquared(position, center) > radiusSquared
                    || position.m_123342_() < level.m_141937_() || position.m_123342_() >= level.m_151558_())
                return Blocks.f_50016_.m_49966_();
            // The shift rounds down for negatives: x = -1 gives -1, x = 17 gives 1.
            int cx = position.m_123341_() >> 4;
            int cz = position.m_123343_() >> 4;
            // The mask stops a negative cx from sign-extending into cz's half: cx = -1, cz = 2
            // packs to 0x00000002FFFFFFFF.
            long chunkKey = ((long) cx & 0xFFFFFFFFL) | ((long) cz << 32);
            Boolean isLoaded = loaded.get(chunkKey);
            if (isLoaded == null) {
                // A null chunk result counts as unloaded and is cached for the rest of the blast.
                isLoaded = level.m_6522_(cx, cz, ChunkStatus.f_62326_, false) != null;
                loaded.put(chunkKey, isLoaded);
            }
            if (!isLoaded) return Blocks.f_50016_.m_49966_();
            long key = position.m_121878_();
            BlockState cached = states.get(key);
            if (cached == null) {
                // A spent scan budget answers the default state uncached, so a later lookup tries
                // the world again.
                if (!CombatWork.budget(level).scan()) return Blocks.f_50016_.m_49966_();
                cached = level.m_8055_(position);
                states.put(key, cached);
            }
            return cached;
        }
    }

    public static void beginRay(Explosion explosion, ExplosionDamageCalculator calculator) {
        RayStates states = RAYS.get();
        // Binding needs the exact calculator instance runBounded made, so another explosion on
        // this thread is not mistaken for it.
        if (states != null && states.calculator == calculator) states.explosion = explosion;
    }

    public static BlockState rayBlockState(Explosion explosion, Level level, BlockPos position) {
        RayStates states = RAYS.get();
        // Any other explosion or level goes straight to the world.
        return states != null && states.explosion == explosion && states.level == level
                ? states.get(position) : level.m_8055_(position);
    }

    public static FluidState rayFluidState(Explosion explosion, Level level,
                                           BlockPos position) {
        RayStates states = RAYS.get();
        return states != null && states.explosion == explosion && states.level == level
                ? states.get(position).m_60819_() : level.m_6425_(position);
    }

    /**
     * Measured to the block center: block (0,64,0) and center (0.5,64.5,3.5) give 0 + 0 + 9 = 9.
     */
    private static double distanceSquared(BlockPos position, Vec3 center) {
        double dx = position.m_123341_() + 0.5D - center.f_82479_;
        double dy = position.m_123342_() + 0.5D - center.f_82480_;
        double dz = position.m_123343_() + 0.5D - center.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void entities(ExplosionEvent.Detonate event) {
        if (TERRAIN_ONLY.get()) event.getAffectedEntities().clear();
        ServerLevel boundedLevel = NO_DROPS.get();
        // Only explosions in the level of a bounded blast running on this thread are trimmed.
        if (boundedLevel != null && event.getLevel() == boundedLevel) {
            List<BlockPos> blocks = event.getAffectedBlocks();
            var budget = CombatWork.budget(boundedLevel);
            int committed = 0;
            for (Iterator<BlockPos> positions = blocks.iterator(); positions.hasNext();) {
                BlockPos position = positions.next();
                // A block stays only while fewer than remainingBreaks() are kept, the budget is
                // available and its section passes. Example: 3 breaks left and 5 passing blocks
                // keep the first 3.
                if (committed >= budget.remainingBreaks() || !budget.available()
                        || !budget.section(boundedLevel.m_46472_(), position.m_123341_(),
                        position.m_123342_(), position.m_123343_()))
                    positions.remove();
                else committed++;
            }
            // The budget is charged once per kept block, after all blocks are decided.
            for (int i = 0; i < committed; i++) budget.broke();
        }
    }

    /** Cancels item drops in the level of a running bounded explosion, but not death loot. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event) {
        // Highest priority cancels before other handlers act on the item; remove consumes the
        // mark, so each loot item passes once.
        if (event.getEntity() instanceof ItemEntity && NO_DROPS.get() == event.getLevel()
                && DEATH_LOOT.remove(event.getEntity()) == null) event.setCanceled(true);
    }

    /** Marks the loot of an entity that dies during a bounded blast in its level: no block drop. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void deathLoot(LivingDropsEvent event) {
        // Lowest priority marks the drop list as other handlers left it.
        if (NO_DROPS.get() == event.getEntity().m_9236_())
            for (ItemEntity item : event.getDrops()) DEATH_LOOT.put(item, true);
    }
}
