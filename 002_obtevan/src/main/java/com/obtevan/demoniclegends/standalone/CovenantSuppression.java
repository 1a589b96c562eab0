/*
 * Tracks an infusion lock on two clocks, a wall-clock deadline in milliseconds and a game-time
 * lock in ticks, each about two minutes long. hit starts the lock, locked reads it and repairs it,
 * and clear ends it by deleting every key and setting a one-time restore flag. maintain, called
 * each tick from Covenant.tick, turns that flag back into regeneration.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.function.LongSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Locks covenant regeneration for a while after an infused hit and restores
 * it once the lock has expired.
 */
public final class CovenantSuppression {
    /**
     * Two minutes in milliseconds; deadlines further ahead than this are cut back in locked.
     */
    public static final long DURATION = 120_000L;
    /**
     * Wall-clock source for HIT and DEADLINE, unlike LOCK, which uses game time.
     */
    private static LongSupplier clock = System::currentTimeMillis;
    private static final String DEADLINE = "LegendsInfusionExpires154",
            HIT = "LegendsInfusionHit154", RESTORE = "LegendsCovenantRestore154",
            LOCK = "LegendsCovenantLockedUntil", HEALTH = "LegendsCovenantLockedHealth",
            POWER = "LegendsCovenantPowerReady";

    public static void hit(LivingEntity entity) {
        if (Covenant.rank(entity) <= 0) return;
        long now = clock.getAsLong();
        CompoundTag data = entity.getPersistentData();
        data.m_128356_(HIT, now);
        data.m_128356_(DEADLINE, now + DURATION);
        data.m_128379_(RESTORE, false);
        // 2400 game ticks matches DURATION at 20 ticks per second.
        data.m_128356_(LOCK, entity.m_9236_().m_46467_() + 2400L);
        // POWER is the key Covenant.power reads, so the manual burst is on cooldown for the same
        // span.
        data.m_128356_(POWER, entity.m_9236_().m_46467_() + 2400L);
        data.m_128350_(HEALTH, entity.m_21223_());
        entity.m_21195_(MobEffects.f_19605_);
    }

    public static boolean locked(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        long now = clock.getAsLong(), expires = data.m_128454_(DEADLINE);
        // A missing DEADLINE reads as 0; a tag that holds only a game-tick LOCK is converted, so
        // 600 ticks left becomes now + 30000 ms, counting at most 2400 ticks.
        if (expires == 0) {
            long lock = data.m_128454_(LOCK), game = entity.m_9236_().m_46467_();
            if (data.m_128441_(LOCK) && lock > game) {
                // Convert the remaining game-tick lock into a wall-clock deadline.
                expires = now + Math.min(2400L, lock - game) * 50L;
                data.m_128356_(DEADLINE, expires);
                data.m_128356_(HIT, now);
            } else if (data.m_128441_(LOCK) || data.m_128441_(HEALTH)) {
                clear(entity);
                return false;
            } else return false;
        }
        // A deadline more than DURATION away, as after the system clock moves backwards, is pulled
        // in to now + DURATION.
        if (expires > now && expires - now > DURATION) {
            expires = now + DURATION;
            data.m_128356_(DEADLINE, expires);
            data.m_128356_(HIT, now);
        }
        if (now < expires) return true;
        // Expiry runs the same clear, so the restore flag is set exactly when the lock ends.
        clear(entity);
        return false;
    }

    private static void clear(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(DEADLINE);data.m_128473_(HIT);data.m_128473_(LOCK);data.m_128473_(HEALTH);data.m_128473_(POWER);
        // Tells maintain to reapply regeneration once.
        data.m_128379_(RESTORE, true);
    }

    public static void maintain(LivingEntity entity) {
        if (locked(entity)) return;
        CompoundTag data = entity.getPersistentData();
        // Sea weakness postpones the restore and keeps the flag for a later tick; at rank 0 the
        // flag is used up without effect.
        if (data.m_128471_(RESTORE) && !SeaWeakness.blocked(entity)) {
            int rank = Covenant.rank(entity);
            if (rank > 0) Covenant.refresh(entity, rank);
            data.m_128473_(RESTORE);
        }
    }
    private CovenantSuppression() {}
}
