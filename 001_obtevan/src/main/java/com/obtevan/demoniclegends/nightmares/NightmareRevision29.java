/*
 * Keeps ZAZA nightmares hardened on the server. Once every 20 ticks of a living ZAZA, it tops up
 * an amplifier-3 effect and raises the armor and toughness base values to floors of 20 and 12,
 * never lowering them.
 */
package com.obtevan.demoniclegends.nightmares;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NightmareRevision29
{
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event)
    {
        if (!(event.getEntity() instanceof NightmareEntity nightmare) || nightmare.m_9236_().f_46443_
                || !nightmare.m_6084_())
            return;

        if (nightmare.kind() != NightmareKind.ZAZA || nightmare.f_19797_ % 20 != 0)
            return;

        MobEffectInstance resistance = nightmare.m_21124_(MobEffects.f_19606_);
        // Reapplies the effect for 200 ticks when it is missing, weaker than amplifier 3, or has
        // under 60 ticks left, so it does not run out between checks.
        if (resistance == null || resistance.m_19564_() < 3 || resistance.m_19557_() < 60)
            nightmare.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 3, false, false));

        AttributeInstance armor = nightmare.m_21051_(Attributes.f_22284_);
        // ZAZA's registered armor of 18 is lifted to 20 here.
        if (armor != null && armor.m_22115_() < 20D)
            armor.m_22100_(20D);

        AttributeInstance toughness = nightmare.m_21051_(Attributes.f_22285_);
        if (toughness != null && toughness.m_22115_() < 12D)
            toughness.m_22100_(12D);
    }
}
