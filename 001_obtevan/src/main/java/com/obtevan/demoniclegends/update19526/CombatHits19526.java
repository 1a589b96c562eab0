/*
 * Deals mod-typed damage whose final amount is pinned to the requested value. strike looks up a
 * damage type by name, stores the amount in a per-thread budget and hurts the target. The
 * lowest-priority damage listener then overwrites the event amount for sources that ours accepts,
 * replacing whatever earlier listeners set. Targets that ThornTargets does not treat as enemies
 * are skipped, and kraken adds a fixed hit of 10.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.thorns.ThornTargets;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CombatHits19526 {
    // Damage amount forced onto our own hits, applied after all other damage handlers.
    private static final ThreadLocal<Float> BUDGET = new ThreadLocal<>();

    /**
     * Matching uses the source's message id rather than its damage type key. A null source returns
     * false.
     */
    public static boolean ours(DamageSource source) {
        return source != null && (
                source.m_19385_().equals("newera_haki19526")
                        || source.m_19385_().equals("newera_haki_projectile19528")
        );
    }

    public static boolean hit(LivingEntity owner, Entity direct, LivingEntity target, float amount) {
        return strike(owner, direct, target, amount, "haki_strike19526");
    }

    public static boolean projectile(LivingEntity owner, Entity direct, LivingEntity target, float amount) {
        return strike(owner, direct, target, amount, "haki_projectile19528");
    }

    private static boolean strike(LivingEntity owner, Entity direct, LivingEntity target, float amount, String typeName) {
        if (!ThornTargets.enemy(owner, target)) return false;
        Holder.Reference<DamageType> type = owner.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("demoniclegends", typeName)));
        // The previous budget is saved and put back, so a nested strike on the same thread does
        // not leave its amount behind. The finally block removes the budget once no outer strike
        // remains, so later damage is untouched.
        Float previous = BUDGET.get();
        BUDGET.set(amount);
        try {
            // The budget is set before this hurt call, so the listener sees it while this damage
            // is being processed.
            target.f_19802_ = 0;
            return target.m_6469_(new DamageSource(type, direct, owner), amount);
        } finally {
            if (previous == null) BUDGET.remove();
            else BUDGET.set(previous);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        Float budget = BUDGET.get();
        // This acts only while a strike is running on this thread, and canceled events are left
        // alone. For example, a strike of 6 ends at 6 even if an earlier listener changed it to 2.
        if (budget != null && ours(event.getSource()) && !event.isCanceled()) event.setAmount(budget);
    }

    public static void kraken(LivingEntity owner, LivingEntity struck) {
        // owner is passed as both the direct and the causing entity.
        if (KrakenArmsEntity.hostile(owner, struck)) hit(owner, owner, struck, 10f);
    }
}
