/*
 * Runs the timed Ashura attack for a Mob, keeping its timers in the entity's persistent data. tick
 * reapplies KING_OF_HELL every 20th tick, drives a burst that is in progress, or starts a new one
 * when there is a target and the cooldown has passed. A burst lasts 72 on the level clock, and the
 * next one can start 600 after this one started. For example, a start at 1000 is active until 1072
 * and ready again at 1600. stop only clears the end time, so an early stop leaves the cooldown
 * running.
 */
package com.obtevan.demoniclegends.update19817;

import java.util.List;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AshuraBakkeiProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Timed Ashura burst for Zoro's mob AI, with a cooldown between uses. */
public final class ZoroAshura76 {
    private ZoroAshura76() {}

    public static boolean active(Entity entity) {
        return entity.getPersistentData().m_128454_("AshuraUntil19817") > entity.m_9236_().m_46467_();
    }

    public static void tick(LivingEntity living) {
        if (!(living instanceof Mob boss)) return;
        long now = boss.m_9236_().m_46467_();
        var data = boss.getPersistentData();
        if (boss.f_19797_ % 20 == 0)
            boss.m_7292_(new MobEffectInstance(MinepieceModMobEffects.KING_OF_HELL.get(),
                    60, 0, false, false));
        if (active(boss)) {
            // Sea weakness, STUN or the loss of a target ends the burst at once.
            if (SeaWeakness.blocked(boss) || boss.m_21023_(MinepieceModMobEffects.STUN.get())
                    || boss.m_5448_() == null) {
                stop(boss);
                return;
            }
            AshuraBakkeiProcedure.execute(boss.m_9236_(), boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), boss);
            // cnt1 is reset when the burst starts and is checked here, so the burst also ends once
            // it passes 21.
            if (data.m_128459_("cnt1") > 21.0) stop(boss);
            return;
        }
        if (boss.m_5448_() == null || now < data.m_128454_("AshuraReady19817")) return;
        // AshuraTriggered is never cleared here. After the first burst, a new one also waits until
        // MinePieceCombat.skillActive is false.
        if (data.m_128471_("AshuraTriggered19817") && MinePieceCombat.skillActive(boss)) return;
        if (SeaWeakness.blocked(boss)) return;
        data.m_128379_("AshuraTriggered19817", true);
        boss.m_7292_(new MobEffectInstance(MinepieceModMobEffects.KING_OF_HELL.get(),
                100, 0, false, false));
        MinePieceBridge.clearAction(boss);
        // All six counters are zeroed so the procedure starts the burst from a fresh state.
        for (String key : List.of("cnt1", "cnt2", "cnt3", "cnt4", "cnt5", "cnt6"))
            data.m_128347_(key, 0.0);
        data.m_128356_("AshuraUntil19817", now + 72L);
        data.m_128356_("AshuraReady19817", now + 600L);
        boss.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(),
                72, 0, false, false));
        AshuraBakkeiProcedure.execute(boss.m_9236_(), boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), boss);
    }

    private static void stop(LivingEntity boss) {
        boss.getPersistentData().m_128356_("AshuraUntil19817", 0L);
        MinePieceBridge.clearAction(boss);
    }
}
