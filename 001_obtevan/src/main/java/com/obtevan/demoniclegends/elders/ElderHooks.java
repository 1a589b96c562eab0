/*
 * Keeps a per-level cache of IMUKO LegendEntity instances that are not avatars, filled by join
 * events and emptied by leave events, and uses it in imukoSpawn to refuse a spawn near one that
 * already exists. The tick handler, and expansionReplace for the MARS profile, both go through
 * replace, which swaps a mob for an elder form with the same UUID and copied data. The death
 * handler adds one ritual entity for each IMUKO that dies. The attack handler cancels "inWall"
 * damage for entities tagged ElderUnderground. Only imukos is shared: joined writes it, left
 * removes from it, and imukoSpawn prunes it.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ExpansionHooks;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.procedures.NewWorldProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ElderHooks {
    /**
     * Weak keys and WeakReference values mean this cache never keeps a level or an entity
     * reachable by itself, so an entry can go stale; imukoSpawn prunes stale entries when it walks
     * them.
     */
    private static final Map<ServerLevel, Map<UUID, WeakReference<LegendEntity>>> imukos = new WeakHashMap<>();

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Only server-side, non-avatar IMUKO entities are cached, so avatars never block a spawn
        // through this path.
        if (event.getLevel() instanceof ServerLevel level
          && event.getEntity() instanceof LegendEntity entity
          && entity.profile() == Profile.IMUKO
          && !entity.avatar()) {
            imukos.computeIfAbsent(level, ignored -> new HashMap<>())
              .put(entity.m_20148_(), new WeakReference<>(entity));
        }
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        // Removal is by UUID for any leaving entity, whatever its type; removing a UUID that was
        // never cached changes nothing.
        if (event.getLevel() instanceof ServerLevel level && imukos.containsKey(level)) {
            imukos.get(level).remove(event.getEntity().m_20148_());
        }
    }

    public static boolean inNewWorld(LevelAccessor level, double x, double z) {
        return NewWorldProcedure.execute(level, x, z);
    }

    /**
     * Spawn predicate: it fails outside the new world, on PEACEFUL, when the block below fails the
     * m_60643_ check for this type, or when a live non-avatar IMUKO is within the 256-block
     * region.
     */
    public static boolean imukoSpawn(EntityType<LegendEntity> type, ServerLevelAccessor level,
                                     MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (!inNewWorld(level, pos.m_123341_(), pos.m_123343_()) || level.m_46791_() == Difficulty.PEACEFUL)
            return false;
        if (!level.m_8055_(pos.m_7495_()).m_60643_(level, pos.m_7495_(), type))
            return false;

        // AABB(pos) is the one-block cube at pos, grown by 256 on every side; for pos (0,64,0) the
        // box runs from (-256,-192,-256) to (257,321,257).
        var region = new AABB(pos).m_82400_(256D);
        var active = imukos.get(level.m_6018_());
        if (active != null) {
            var iterator = active.values().iterator();
            while (iterator.hasNext()) {
                var entity = iterator.next().get();
                // Stale entries are dropped here: the referent was collected or fails the
                // m_213877_ or m_6084_ check.
                if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
                    iterator.remove();
                } else if (!entity.avatar() && region.m_82390_(entity.m_20182_())) {
                    return false;
                }
            }
        }

        // The cache can only refuse early; a spawn still needs this live search of the same region
        // to find no matching entity.
        return level.m_6018_().m_6443_(LegendEntity.class, region, entity ->
          entity.profile() == Profile.IMUKO && !entity.avatar() && entity.m_6084_()).isEmpty();
    }

    /**
     * Returns source unchanged on the client or when it is already an ElderForm, so calling it
     * again on its own result does nothing.
     */
    public static Mob replace(Mob source, ElderForm.Kind kind) {
        if (!(source.m_9236_() instanceof ServerLevel level) || source instanceof ElderForm)
            return source;

        var type = (EntityType<?>) switch (kind) {
            case WORM -> ElderRegistry.WORM.get();
            case MARS -> ElderRegistry.MARS.get();
            case WARCURY -> ElderRegistry.WARCURY.get();
        };
        var result = (Mob) type.m_20615_(level);
        var saved = source.m_20240_(new CompoundTag());
        // These keys are removed so the new entity keeps its own attribute base, gets its UUID
        // from the next lines, and has its health set from a ratio rather than copied.
        saved.m_128473_("Attributes");
        saved.m_128473_("UUID");
        saved.m_128473_("Health");
        result.m_20258_(saved);
        result.m_20084_(source.m_20148_());
        // Keeps the health fraction: a source at 50 of 100 becomes 0.5 × 749.25 = 374.625 on a
        // WORM. Math.max(1, …) avoids dividing by zero, and Math.min(1, …) stops it going above
        // full.
        result.m_21153_(result.m_21233_() * Math.min(1, source.m_21223_() / Math.max(1, source.m_21233_())));
        result.m_6710_(source.m_5448_());
        result.getPersistentData().m_128347_("skill", 0);
        result.getPersistentData().m_128347_("cnt1", 0);
        result.m_21195_(MinePieceBridge.effect("skill"));
        result.m_6842_(false);
        result.f_19794_ = false;
        // The source is handled before the result, which carries the same UUID, is added; if
        // adding fails the exception leaves the caller with neither mob added.
        source.m_146870_();
        if (!level.m_7967_(result))
            throw new IllegalStateException("Cannot insert elder " + kind);
        return result;
    }

    /**
     * For MARS the swap is done here and null is returned even when replace is true; other
     * profiles go to ExpansionHooks.
     */
    public static LegendEntity expansionReplace(Mob source, Profile profile, boolean replace) {
        if (profile == Profile.MARS) {
            if (replace)
                replace(source, ElderForm.Kind.MARS);
            return null;
        }
        return ExpansionHooks.replace(source, profile, replace);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        var entity = event.getEntity();
        // HIGHEST priority makes the swap happen before lower-priority tick handlers see the
        // entity.
        if (entity.m_9236_().f_46443_ || !entity.m_6084_() || entity.m_213877_())
            return;

        if (entity instanceof LegendEntity legend
          && legend.profile() == Profile.MARS
          && !legend.avatar()
          && (legend.yokai() || legend.m_5448_() != null)) {
            replace(legend, ElderForm.Kind.MARS);
            return;
        }
        // ElderForm entities are skipped, so an elder that was already swapped is not replaced
        // again.
        if (!(entity instanceof Mob mob) || entity instanceof ElderForm)
            return;

        var id = EntityType.m_20613_(mob.m_6095_());
        if (!id.m_135827_().equals("demoniclegends"))
            return;
        switch (id.m_135815_()) {
            case "ju_peter_beast" -> replace(mob, ElderForm.Kind.WORM);
            case "warcury_beast" -> replace(mob, ElderForm.Kind.WARCURY);
            case "marcus_mars_beast" -> replace(mob, ElderForm.Kind.MARS);
        }
    }

    /**
     * LOWEST priority lets every other handler run first, so a cancelled death makes no ritual.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled()
          || !(event.getEntity() instanceof LegendEntity entity)
          || entity.profile() != Profile.IMUKO
          || entity.avatar()
          || !(entity.m_9236_() instanceof ServerLevel level))
            return;
        // The persistent flag makes sure a second death event for the same entity adds no second
        // ritual.
        if (entity.getPersistentData().m_128471_("ImuRitualTriggered")) return;
        entity.getPersistentData().m_128379_("ImuRitualTriggered",true);

        var ritual = ElderRegistry.RITUAL.get().m_20615_(level);
        ritual.initialize(entity);
        level.m_7967_(ritual);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suffocation(LivingAttackEvent event) {
        if (event.getEntity().getPersistentData().m_128471_("ElderUnderground")
          && event.getSource().m_19385_().equals("inWall"))
            event.setCanceled(true);
    }
}
