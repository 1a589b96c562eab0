/*
 * Deals a head hit through hit(), which keeps the intended target in a thread-local while the hurt
 * call runs. finalDamage then sets the final amount to DAMAGE when the entity being damaged is
 * that target or, for a player target, the entity that FruitAbility.avatar returns for that
 * player.
 */
package com.obtevan.demoniclegends.cerberus;

import com.obtevan.demoniclegends.FruitAbility;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Deals scramble head hits at a fixed final damage, also when the hit lands on the target player's avatar. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ScrambleDamage {
    public static final float DAMAGE = 40.0F;
    private static final ThreadLocal<LivingEntity> TARGET = new ThreadLocal<>();

    public static boolean hit(LivingEntity caster, LivingEntity target) {
        // The previous value is restored in finally, so a nested hit() during the hurt call does
        // not lose the outer target.
        LivingEntity old = TARGET.get(); TARGET.set(target);
        try {
            target.f_19802_ = 0;
            return target.m_6469_(caster.m_269291_().m_269333_(caster), DAMAGE);
        } finally { if (old == null) TARGET.remove(); else TARGET.set(old); }
    }

    /**
     * Only the amount is replaced; cancelled events and events with zero or negative damage pass
     * unchanged.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void finalDamage(LivingDamageEvent event) {
        LivingEntity target = TARGET.get();
        if ((target == event.getEntity() || target instanceof ServerPlayer player
                && FruitAbility.avatar(player) == event.getEntity())
                && !event.isCanceled() && event.getAmount() > 0) event.setAmount(DAMAGE);
    }
    private ScrambleDamage() {}
}
