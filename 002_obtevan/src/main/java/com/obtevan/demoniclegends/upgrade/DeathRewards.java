/*
 * Guards a one-time death reward with a boolean claim in the entity's persistent data, and guards
 * re-entrant updates with a per-thread identity set. begin sets the claim, and finish removes it
 * if the death did not go through. The tick and clone handlers clear any claim left on a living or
 * respawned entity. beginUpdate and finishUpdate must be called in pairs, or the entity stays
 * marked on that thread.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DeathRewards {
    private static final String CLAIM = "NewEraDeathReward40";

    /**
     * Identity matching keeps separate entities apart, and the set is per thread, so nesting is
     * tracked only within one thread.
     */
    private static final ThreadLocal<Set<Entity>> UPDATING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    public static boolean begin(LevelAccessor level, Entity entity, Event cancellable) {
        if (entity == null
                || level.m_5776_()
                || cancellable != null && cancellable.isCanceled()) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // An existing claim means this death was already rewarded, so repeated calls return false.
        if (data.m_128471_(CLAIM)) {
            return false;
        }
        data.m_128379_(CLAIM, true);
        return true;
    }

    public static void finish(Entity entity, Event cancellable) {
        if (entity != null
                && (cancellable != null && cancellable.isCanceled()
                || entity instanceof LivingEntity living && living.m_21223_() > 0.0F)) {
            /* The death was cancelled or the entity survived, so release the claim
             * and let a later real death still be rewarded. */
            entity.getPersistentData().m_128473_(CLAIM);
        }
    }

    public static boolean beginUpdate(Entity entity) {
        // add returns false when the entity is already in the set, so a nested update of the same
        // entity is refused.
        return entity != null
                && !entity.m_9236_().f_46443_
                && UPDATING.get().add(entity);
    }

    public static void finishUpdate(Entity entity) {
        Set<Entity> updating = UPDATING.get();
        updating.remove(entity);
        if (updating.isEmpty()) {
            // Dropping the thread's set once it is empty leaves nothing behind between updates.
            UPDATING.remove();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void revived(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.m_9236_().f_46443_
                && living.m_21223_() > 0.0F
                && living.getPersistentData().m_128471_(CLAIM)) {
            /* A living entity still holding the claim did not die; release it. */
            living.getPersistentData().m_128473_(CLAIM);
        }
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.Clone event) {
        /* The cloned player starts its new life without the old claim. */
        event.getEntity().getPersistentData().m_128473_(CLAIM);
    }
}
