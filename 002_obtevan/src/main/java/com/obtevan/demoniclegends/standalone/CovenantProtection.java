/*
 * Keeps covenant holders from dying on the server while their covenant is neither locked nor
 * sea-blocked. Each damage check first lets an infused attacker trigger CombatFixes.suppress and
 * then caps the hit so that 1 health remains. preventDeath applies the same test for callers
 * outside this class, and a removal listener keeps regeneration on stunned holders.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CovenantProtection {
    private CovenantProtection() {}

    public static boolean active(LivingEntity entity) {
        return entity != null && !entity.m_9236_().f_46443_ && Covenant.rank(entity) > 0
                && !CombatFixes.locked(entity) && !SeaWeakness.blocked(entity);
    }

    /**
     * Infusion on either the attacking entity or the direct one, such as a projectile, counts.
     */
    private static void infusionHit(LivingEntity entity, DamageSource source) {
        if (source != null && (CombatFixes.infused(source.m_7639_())
                || CombatFixes.infused(source.m_7640_())))
            CombatFixes.suppress(entity);
    }

    private static boolean protects(LivingEntity entity, DamageSource source) {
        return active(entity) && source != null
                && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Lowest priority, so the cap applies to the amount left after other listeners have changed
     * it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0) return;
        if (Covenant.rank(entity) <= 0) return;
        // Runs before protects, so protection is judged after this hit has had its chance to
        // suppress.
        infusionHit(entity, event.getSource());
        if (protects(entity, event.getSource()))
            event.setAmount(Math.min(event.getAmount(), Math.max(0, entity.m_21223_() - 1)));
    }

    public static boolean preventDeath(LivingEntity entity, DamageSource source) {
        if (entity == null || entity.m_9236_().f_46443_ || Covenant.rank(entity) <= 0)
            return false;
        infusionHit(entity, source);
        if (!protects(entity, source)) return false;
        // Health below 1 is lifted to 1, or to max health when that is lower; true means
        // protection applied.
        if (entity.m_21223_() < 1) entity.m_21153_(Math.min(1, entity.m_21233_()));
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void remove(MobEffectEvent.Remove remove) {
        LivingEntity entity = remove.getEntity();
        // Only removals of regeneration are cancelled, and only while protection is active and the
        // entity has the stun effect.
        if (remove.getEffect() == MobEffects.f_19605_ && active(entity)
                && entity.m_21023_(MinePieceBridge.effect("stun")))
            remove.setCanceled(true);
    }
}
