/*
 * Gates Gear Five special attacks for the Luffy entity using a due time kept in its persistent
 * data. Each call checks status effects, the due time, running moves and both cooldowns, may
 * force-finish a stuck skill, then queues a giant approach and asks
 * StandaloneGears.specialOpportunity whether to act.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class LuffySpecialScheduler {

    public static boolean reserve(LuffyWanoCountryEntity luffy, LivingEntity target, long now) {
        if (!StandaloneGears.five(luffy) || target == null || !target.m_6084_()
                || luffy.m_21023_(MinepieceModMobEffects.STUN.get())
                || luffy.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) return false;
        CompoundTag data = luffy.getPersistentData();
        // The first call only sets the due time 30 ticks ahead; since now is then below due, it
        // returns false.
        if (!data.m_128471_("LuffySpecialMigration183")) {
            data.m_128379_("LuffySpecialMigration183", true);
            data.m_128356_("LuffySpecialDue183", now + 30L);
            // One-time migration: clear the older approach/landing state.
            data.m_128473_("NewEraGiantApproach172");
            data.m_128473_("NewEraGiantLanding182");
        }
        long due = data.m_128454_("LuffySpecialDue183");
        if (now < due || GiantSlam.running(luffy) || ExpansionCombat.running(luffy)
                || KrakenGatling.running(luffy)) return false;
        // When both cooldowns are pending the due time jumps to the earlier one, so ready times of
        // 500 and 420 set due to 420.
        if (now < data.m_128454_("GiantStepReady169")
                && now < data.m_128454_("NewEraCymbalReady178")) {
            data.m_128356_("LuffySpecialDue183", Math.min(data.m_128454_("GiantStepReady169"),
                    data.m_128454_("NewEraCymbalReady178")));
            return false;
        }
        if (MinePieceCombat.guarding(luffy)) return false;
        // A busy skill blocks the special for up to 80 ticks past the due time; after that it is
        // ended so the special can proceed.
        if (MinePieceCombat.skillActive(luffy) || data.m_128459_("skill") != 0.0) {
            if (now - due < 80L) return false;
            StandaloneGears.finish(luffy);
        }
        data.m_128379_("NewEraGiantQueued172", true);
        data.m_128356_("NewEraGiantApproach172", now);
        boolean reactiveOpportunity = StandaloneGears.specialOpportunity(
                luffy, target, now);
        // A special started during the opportunity check: schedule the next one later.
        if (GiantSlam.running(luffy) || ExpansionCombat.running(luffy)) {
            // nextInt(81) yields 0–80, so the next special is due 180 to 260 ticks later.
            data.m_128356_("LuffySpecialDue183", now + 180L + luffy.m_217043_().m_188503_(81));
            return true;
        }
        // Give up on this attempt after a long wait and retry shortly.
        if (now - due > 180L) {
            data.m_128356_("LuffySpecialDue183", now + 60L);
            data.m_128473_("NewEraGiantApproach172");
            data.m_128379_("NewEraGiantQueued172", false);
            return false;
        }
        return reactiveOpportunity;
    }

    private LuffySpecialScheduler() {
    }
}
