/*
 * Deals cymbal hits through FenrirDamage while a thread-local record of the strike is active. A
 * lowest-priority damage listener then replaces the final damage amount with the recorded, capped
 * value when the event matches that strike. The record lives only for the duration of the hit
 * call. Nested hits save and restore the outer record.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CymbalDamage {
    private record Strike(LivingEntity owner, LivingEntity target, float damage) {
    }

    /**
     * Set only inside hit; outside that call the listener sees null and leaves damage untouched.
     */
    private static final ThreadLocal<Strike> CURRENT = new ThreadLocal<>();

    public static boolean hit(final LivingEntity attacker, final LivingEntity target) {
        return hit(attacker, target, 40f);
    }

    public static boolean hit(final LivingEntity attacker, final LivingEntity target,
                              final float displayedDamage) {
        // Non-finite or non-positive damage returns false without calling FenrirDamage.
        if (!Float.isFinite(displayedDamage) || displayedDamage <= 0f) return false;
        // Damage above 40 is capped; for example 55 becomes 40.
        final float clamped = Math.min(40f, displayedDamage);
        final Strike previous = CURRENT.get();
        CURRENT.set(new Strike(attacker, target, clamped));
        try {
            return FenrirDamage.hit(attacker, target, clamped);
        } finally {
            // Restores the outer strike for nested calls, or removes the value so nothing lingers
            // on the thread.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }

    /**
     * Lowest priority so the overwrite comes after other listeners. Guarding targets are left
     * alone, as are cancelled or zero events, events whose source m_7639_() differs from the
     * owner, and events not passing the FenrirDamage.scoped and ExpansionCombat.shanks checks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalDamage(final LivingDamageEvent event) {
        final Strike strike = CURRENT.get();
        if (strike == null || event.isCanceled() || event.getAmount() <= 0f
                || event.getEntity() != strike.target || event.getSource().m_7639_() != strike.owner
                || !FenrirDamage.scoped() || !ExpansionCombat.shanks(strike.target)
                || MinePieceCombat.guarding(strike.target))
            return;
        event.setAmount(strike.damage);
    }

    private CymbalDamage() {
    }
}
