/*
 * Stops one death from being rewarded twice by storing CLAIM in persistent data, and tracks
 * re-entrant updates per thread. Callers pair begin with finish around reward work. begin sets
 * CLAIM and calls Bounty19521.enter. finish calls Bounty19521.leave and clears CLAIM again when
 * the cause was canceled or the entity still has health. The tick and PlayerEvent.Clone listeners
 * clear a leftover CLAIM, so a later death can be claimed.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.update19521.Bounty19521;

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

/** Marks a death as claimed so its bounty reward is handed out only once. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DeathRewards {
    private static final String CLAIM = "NewEraDeathReward40";
    /**
     * Each thread gets its own set, which compares entities by instance rather than equals.
     */
    private static final ThreadLocal<Set<Entity>> UPDATING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    public static boolean begin(LevelAccessor level, Entity entity, Event cause) {
        if (entity == null || level.m_5776_() || (cause != null && cause.isCanceled())) return false;
        CompoundTag data = entity.getPersistentData();
        // A second begin for the same entity returns false until something clears CLAIM.
        if (data.m_128471_(CLAIM)) return false;
        data.m_128379_(CLAIM, true);
        Bounty19521.enter(entity, cause);
        return true;
    }

    public static void finish(Entity entity, Event cause) {
        Bounty19521.leave(entity);
        // Example: a canceled cause, or a living entity left at 5 health, counts as no death, so
        // the claim is dropped. At 0 health it stays set.
        if (entity != null && ((cause != null && cause.isCanceled())
                || (entity instanceof LivingEntity living && living.m_21223_() > 0F)))
            entity.getPersistentData().m_128473_(CLAIM);
    }

    public static boolean beginUpdate(Entity entity) {
        // add returns false for an entity already in the set, so a nested beginUpdate for the same
        // entity on the same thread is refused until finishUpdate.
        return entity != null && !entity.m_9236_().f_46443_ && UPDATING.get().add(entity);
    }

    public static void finishUpdate(Entity entity) {
        Set<Entity> active = UPDATING.get();
        active.remove(entity);
        // Removing the ThreadLocal value once the set is empty leaves no set attached to the
        // thread between updates.
        if (active.isEmpty()) UPDATING.remove();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void revived(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_9236_().f_46443_ && entity.m_21223_() > 0F
                && entity.getPersistentData().m_128471_(CLAIM))
            entity.getPersistentData().m_128473_(CLAIM);
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.Clone event) {
        event.getEntity().getPersistentData().m_128473_(CLAIM);
    }
}
