/*
 * Pudding is a BoaHancockEntity variant whose fighter method runs one combat step on the server.
 * It starts the shared AI, fixes its status values and clears two persistent flags. When its
 * target passes every readiness check, it starts a random technique. The per-entity
 * "PuddingReady1970" time enforces a 40-tick gap between those techniques.
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.wind.WindSpace;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class PuddingEntity extends BoaHancockEntity {
    public PuddingEntity(EntityType<PuddingEntity> type, Level level) {
        super(type, level);
        m_21530_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side only; this runs every tick after the superclass tick, so the SOVEREIGN_HAKI
        // call always comes after anything the superclass did that tick.
        if (!m_9236_().f_46443_) m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
    }

    public void fighter() {
        if (m_9236_().f_46443_ || !m_6084_()) return;
        AIActiveProcedure.execute(m_9236_(), this);
        // Status values are re-applied on every call, so changes made elsewhere are overwritten on
        // the next step.
        SetStatusProcedure.execute(this, 22, 3, 4, 4);
        m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
        // Both flags are forced to 0 on each call, whatever the superclass procedures wrote.
        getPersistentData().m_128347_("supreme_king_haki", 0);
        getPersistentData().m_128347_("PlayerDevilFruit", 0);
        // Despite the name, this is the current target; the technique only fires when
        // WindSpace.enemy confirms it is hostile.
        LivingEntity ally = m_5448_();
        long time = m_9236_().m_46467_();
        if (ally != null && WindSpace.enemy(this, ally) && !Combat19522.disabled(this)
                && !MinePieceCombat.skillActive(this)
                && !LogicCooldownCombatProcedure.execute(this)
                && time >= getPersistentData().m_128454_("PuddingReady1970")
                && m_20280_(ally) < 144.0D) {
            // The value 1 appears twice among five entries, so with a uniform draw it is chosen 2
            // times in 5; each other value is chosen 1 time in 5.
            int[] buttons = {1, 1, 2, 3155, 3156};
            StartTechniqueEntityProcedure.execute(m_9236_(), this, 1.0D,
                    buttons[m_217043_().m_188503_(buttons.length)], 80.0D);
            // Example: a technique at game time 1000 blocks the next one until time 1040.
            getPersistentData().m_128356_("PuddingReady1970", time + 40L);
        }
        // Runs whether or not a technique started, so normal mob AI continues between attacks.
        AIMobProcedure.execute(m_9236_(), this);
    }
}
