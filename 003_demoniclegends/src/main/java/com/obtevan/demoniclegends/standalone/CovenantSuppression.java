/*
 * Tracks a wall-clock suppression window on a Covenant holder: hit() starts it, locked() checks
 * and repairs it, and maintain() brings the Covenant back once the window is over. All state lives
 * in the entity's persistent tag. clear() wipes the timer keys and sets a restore flag that
 * maintain() consumes, while removed() wipes both, so nothing is restored. HIT and DEADLINE are
 * clock milliseconds, whereas LOCK and POWER are level game time.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.function.LongSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stores a two-minute suppression timer for the Covenant after a hit. Once the timer expires or is
 * cleared, maintain() restores the Covenant effect.
 */
public final class CovenantSuppression {
    /**
     * In the clock's milliseconds; it is compared against differences between clock readings.
     */
    public static final long DURATION = 120_000L;
    /**
     * Every time check reads this supplier, which is the system clock in milliseconds.
     */
    private static LongSupplier clock = System::currentTimeMillis;
    private static final String HIT = "LegendsInfusionRealHit169";
    private static final String DEADLINE = "LegendsInfusionExpires169";
    private static final String OLD_HIT = "LegendsInfusionHit154";
    private static final String OLD_DEADLINE = "LegendsInfusionExpires154";
    private static final String RESTORE = "LegendsCovenantRestore154";
    private static final String LOCK = "LegendsCovenantLockedUntil";
    private static final String HEALTH = "LegendsCovenantLockedHealth";
    private static final String POWER = "LegendsCovenantPowerReady";

    public static void hit(LivingEntity target) {
        // Skips the client side and entities whose Covenant rank is 0 or less.
        if (target.m_9236_().f_46443_ || Covenant.rank(target) <= 0) return;
        long now = clock.getAsLong();
        CompoundTag data = target.getPersistentData();
        data.m_128356_(HIT, now);
        data.m_128356_(DEADLINE, now + DURATION);
        // A new hit cancels any pending restore and discards the old-format keys, so a migrated
        // timer cannot outlive the new one.
        data.m_128379_(RESTORE, false);
        data.m_128473_(OLD_HIT);
        data.m_128473_(OLD_DEADLINE);
        // Both keys are set 2400 ticks past the level's game time. Current health is saved, and
        // regeneration is removed.
        data.m_128356_(LOCK, target.m_9236_().m_46467_() + 2_400L);
        data.m_128356_(POWER, target.m_9236_().m_46467_() + 2_400L);
        data.m_128350_(HEALTH, target.m_21223_());
        target.m_21195_(MobEffects.f_19605_);
    }

    public static boolean locked(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        long now = clock.getAsLong();
        long hit = data.m_128454_(HIT);
        long deadline = data.m_128454_(DEADLINE);
        if (!data.m_128441_(HIT)) {
            // Migrate a still valid timer from the old keys, otherwise drop leftover state.
            hit = data.m_128454_(OLD_HIT);
            long release = data.m_128454_(OLD_DEADLINE);
            // The old timer is kept only if it started in the past, has a later release, is less
            // than DURATION old and is not yet released.
            if (hit > 0 && hit <= now && release > hit && now - hit < DURATION && release > now) {
                deadline = Math.min(release, hit + DURATION);
                data.m_128356_(HIT, hit);
                data.m_128356_(DEADLINE, deadline);
                data.m_128473_(OLD_HIT);
                data.m_128473_(OLD_DEADLINE);
            } else {
                // Leftover keys trigger clear(), which also sets the restore flag. An entity with
                // none of these keys returns false untouched, so nothing is restored for it.
                if (data.m_128441_(LOCK) || data.m_128441_(HEALTH) || data.m_128441_(OLD_HIT)
                        || data.m_128441_(OLD_DEADLINE) || data.m_128441_(DEADLINE))
                    clear(target);
                return false;
            }
        }
        // Any of these ends the lock: a start in the future, a deadline not after the start, an
        // age of DURATION or more, a passed deadline, or a lost Covenant. For a hit at T, a check
        // at T + 30000 stays locked and one at T + 120000 clears.
        if (hit <= 0 || hit > now || deadline <= hit || now - hit >= DURATION
                || now >= deadline || Covenant.rank(target) <= 0) {
            clear(target);
            return false;
        }
        long capEpoch = hit + DURATION;
        // The stored deadline is trimmed to hit + DURATION at most, so a longer value cannot
        // extend the window.
        if (deadline > capEpoch) data.m_128356_(DEADLINE, capEpoch);
        return true;
    }

    public static void removed(LivingEntity target) {
        clear(target);
        // Dropping the restore flag after clear() means maintain() will not bring the Covenant
        // back.
        target.getPersistentData().m_128473_(RESTORE);
    }

    private static void clear(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        for (String key : new String[]{DEADLINE, HIT, OLD_DEADLINE, OLD_HIT, LOCK, HEALTH, POWER})
            data.m_128473_(key);
        // Set after wiping the keys, so the next maintain() reapplies the Covenant.
        data.m_128379_(RESTORE, true);
    }

    public static void maintain(LivingEntity target) {
        if (locked(target)) return;
        CompoundTag data = target.getPersistentData();
        // If SeaWeakness blocks, the flag stays set and the restore is retried on a later call.
        if (!data.m_128471_(RESTORE) || SeaWeakness.blocked(target)) return;
        int rank = Covenant.rank(target);
        if (rank > 0) Covenant.refresh(target, rank);
        // The flag is removed even when the rank has fallen to 0, so each clear leads to at most
        // one restore.
        data.m_128473_(RESTORE);
    }

    private CovenantSuppression() {}
}
