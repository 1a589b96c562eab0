/*
 * Boosts the Haki of mobs flagged DomiReversiDemon and keeps them and their allies from fighting.
 * The tick handler runs converted once per mob, guarded by DomiHaki22. Every 20 ticks it heals the
 * mob and re-applies Haki up to the stored levels, and it drops any allied target. The attack
 * handler cancels hits between allies.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.DomiCompanions;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Raises the Haki of converted demons and keeps them from targeting allies. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DomiUpgrade {
    public static boolean allied(Entity a, Entity b) {
        // Possession is checked in both directions, then whether both share a caster.
        return Possession.allied(a, b) || Possession.allied(b, a)
                || DomiCompanions.sameCaster(a, b);
    }
    public static boolean enemies(Entity a, Entity b) {
        return false;
    }

    public static void converted(Mob demon) {
        CompoundTag d = demon.getPersistentData();
        // A DomiCovenant flag means an earlier conversion; its stored Haki level minus 3 is taken
        // as the normal base.
        boolean promoted = d.m_128471_("DomiCovenant");
        d.m_128359_("DomiFaction", MinePieceFactions.of(demon).name());
        boolean demonicGiant = demon instanceof LegendEntity l
                && (l.profile() == Profile.ROCKS || l.profile().demonicGiant());
        for (String haki : new String[]{"armament_haki", "observation_haki"}) {
            MobEffectInstance current = demon.m_21124_(MinePieceBridge.effect(haki));
            // Example: no earlier covenant and amplifier 1 give base 2; a non-giant then gets
            // level 4, applied as amplifier 3. A promoted stored level of 7 gives base 4.
            int normalBase = promoted ? Math.max(0, d.m_128451_("DomiHaki_" + haki) - 3)
                    : current == null ? 0 : current.m_19564_() + 1;
            // DomiBase is written only once, so repeated conversions do not keep raising the base
            // that clean restores.
            if (!d.m_128441_("DomiBase_" + haki)) d.m_128405_("DomiBase_" + haki, normalBase);
            // Demonic giants use the higher of their base and their profile's Haki instead of base
            // plus 2.
            int level = demonicGiant ? Math.max(normalBase, ((LegendEntity) demon).profile().haki)
                    : d.m_128451_("DomiBase_" + haki) + 2;
            d.m_128405_("DomiHaki_" + haki, level);
            demon.m_21195_(MinePieceBridge.effect(haki));
            demon.m_7292_(new MobEffectInstance(MinePieceBridge.effect(haki), 1_000_000, level - 1,
                    false, false));
        }
        // Promoted non-giants get sovereign Haki put back at 3 below the stored level; the stored
        // key is then removed for everyone.
        if (promoted && !demonicGiant && d.m_128441_("DomiHaki_sovereign_haki")) {
            int base = Math.max(0, d.m_128451_("DomiHaki_sovereign_haki") - 3);
            demon.m_21195_(MinePieceBridge.effect("sovereign_haki"));
            if (base > 0) demon.m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"),
                    1_000_000, base - 1, false, false));
        }
        d.m_128473_("DomiHaki_sovereign_haki");
        d.m_128379_("DomiCovenant", true);
        // Marks the boost as applied so tick does not run converted again.
        d.m_128379_("DomiHaki22", true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob demon) || demon.m_9236_().f_46443_ || !demon.m_6084_()
                || !demon.getPersistentData().m_128471_("DomiReversiDemon")) return;
        CompoundTag d = demon.getPersistentData();
        if (!d.m_128471_("DomiHaki22")) converted(demon);
        // Once per second: heal 2.5% of max health with a floor of 1, e.g. 5 for a max of 200,
        // unless the mob is locked.
        if (demon.f_19797_ % 20 == 0) {
            if (!CombatFixes.locked(demon))
                demon.m_5634_(Math.max(1F, demon.m_21233_() * 0.025F));
            for (String haki : new String[]{"armament_haki", "observation_haki"}) {
                int level = d.m_128451_("DomiHaki_" + haki);
                MobEffectInstance current = demon.m_21124_(MinePieceBridge.effect(haki));
                // Re-applies Haki when it is missing or weaker than the stored level; a stored 4
                // means amplifier 3.
                if (current == null || current.m_19564_() < level - 1)
                    demon.m_7292_(new MobEffectInstance(MinePieceBridge.effect(haki),
                            Integer.MAX_VALUE, level - 1, false, false));
            }
        }
        LivingEntity target = demon.m_5448_();
        if (target != null && allied(demon, target)) {
            demon.m_6710_(null); demon.m_6703_(null); demon.m_21573_().m_26573_();
        }
    }

    /** Cancels attacks between allied entities. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void helperDamage(LivingAttackEvent event) {
        if (allied(event.getEntity(), event.getSource().m_7639_())
                || HelperRagnir.allied(event.getEntity(), event.getSource().m_7639_()))
            event.setCanceled(true);
    }
}
