/*
 * Blocks all attack and hurt events aimed at an entity whose OmenArmor is active, unless the
 * damage traces back to a living attacker that has the sovereign_haki effect. Both listeners share
 * one rule through allowed, which relies on attacker to turn a damage source into a single living
 * entity.
 */
package com.obtevan.demoniclegends.update19821;

import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.update1989.OmenArmor;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class OmenProtection80 {
    /**
     * Takes the source's first entity and falls back to the second when the first is null. A
     * projectile with an owner is replaced by that owner, and a LegendPart by its parent. Anything
     * left that is not living gives null.
     */
    public static LivingEntity attacker(DamageSource source) {
        Entity cause = source.m_7639_();
        if (cause == null) cause = source.m_7640_();
        if (cause instanceof Projectile projectile && projectile.m_19749_() != null) cause = projectile.m_19749_();
        if (cause instanceof LegendPart part) cause = part.getParent();
        return cause instanceof LivingEntity living ? living : null;
    }

    public static boolean allowed(DamageSource source) {
        LivingEntity living = attacker(source);
        // A null attacker is never allowed, so damage with no traceable living cause is always
        // cancelled on armored targets.
        return living != null && living.m_21023_(MinePieceBridge.effect("sovereign_haki"));
    }

    /**
     * HIGHEST priority cancels the attack before lower-priority listeners act on it, and the hurt
     * check repeats the rule for damage that skips the attack event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(LivingAttackEvent event) { if (OmenArmor.active(event.getEntity()) && !allowed(event.getSource())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void hurt(LivingHurtEvent event) { if (OmenArmor.active(event.getEntity()) && !allowed(event.getSource())) event.setCanceled(true); }

    private OmenProtection80() {}
}
