/*
 * Handles Susano fist damage. strike hits a target with the susano_haki_fist damage type, with the
 * shell as direct entity and the owner as cause. A lowest-priority damage listener then pins every
 * such hit's final amount to SusanoPolicy19524.DAMAGE, overriding earlier listeners. fist
 * recognises these hits by comparing m_19385_ with that type name.
 */
package com.obtevan.demoniclegends.susano19524;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SusanoHits19524 {
    private SusanoHits19524() {
    }

    public static boolean fist(DamageSource source) {
        return source != null && source.m_19385_().equals("susano_haki_fist");
    }

    public static boolean strike(LivingEntity owner, SusanoShell19524 shell, LivingEntity target) {
        var registry = owner.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        Holder.Reference<DamageType> type = registry.m_246971_(ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("demoniclegends", "susano_haki_fist")));
        // The saved f_19802_ value lets a hit that fails leave the target as it was.
        int before = target.f_19802_;
        boolean damaged = false;
        try {
            // Clear invulnerability frames so the strike lands; restore them if it does not.
            target.f_19802_ = 0;
            // The passed 20 equals DAMAGE, which the listener below sets again regardless.
            damaged = target.m_6469_(new DamageSource(type, shell, owner), 20.0F);
            return damaged;
        } finally {
            // finally also runs when the damage call throws, so the value is restored in that case
            // too.
            if (!damaged) {
                target.f_19802_ = before;
            }
        }
    }

    /**
     * Runs last and sets the damage of a Susano fist hit to exactly 20 health points.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalDamage(LivingDamageEvent event) {
        // Cancelled events are left untouched.
        if (!event.isCanceled() && fist(event.getSource())) {
            event.setAmount(SusanoPolicy19524.DAMAGE);
        }
    }
}
