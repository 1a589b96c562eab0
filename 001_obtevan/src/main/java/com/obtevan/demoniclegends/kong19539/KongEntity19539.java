/*
 * Turns the base boss into the kong variant. On every server tick it empties both hands and pins
 * its strength value. On the first pass, and then every 20 ticks, it reapplies its status and
 * keeps three effects topped up. fighter is the combat step and always ends in the base mob AI.
 * Before that, it may start one of three techniques at random. This happens only when a hostile
 * target is within 12 blocks and the kong's own 100-tick cooldown, stored as an absolute game time
 * in persistent data, has passed.
 */
package com.obtevan.demoniclegends.kong19539;

import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class KongEntity19539 extends MonkeyDGarpEntity {

    public KongEntity19539(EntityType<KongEntity19539> type, Level level) {
        super(type, level);
        // The mob is marked persistent, so it is not despawned naturally.
        m_21530_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies stop here; equipment, persistent data and effects are changed on the
        // server only.
        if (m_9236_().f_46443_) return;
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        getPersistentData().m_128347_("strength_mob", 30.0);
        // Proceeds when the flag is not yet set or the tick count is a multiple of 20. For
        // example, once the flag exists, tick 40 continues and tick 41 returns.
        if (f_19797_ % 20 != 0 && getPersistentData().m_128471_("KongProfile19539")) return;
        getPersistentData().m_128379_("KongProfile19539", true);
        SetStatusProcedure.execute(this, 29.0, 3.0, 9.0, 9.0);
        effect(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 9);
        effect(MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get(), 9);
        if (!SeaWeakness.blocked(this)) effect(StandaloneEffects.INFUSION.get(), 0);
    }

    private void effect(MobEffect effect, int level) {
        // Reapply when missing, weaker than wanted, or about to run out.
        MobEffectInstance current = m_21124_(effect);
        // Each refresh lasts 300 ticks with particles hidden. Because this runs every 20 ticks and
        // renews anything under 80 ticks, an effect is renewed before it can expire.
        if (current == null || current.m_19564_() < level || current.m_19557_() < 80) m_7292_(new MobEffectInstance(effect, 300, level, false, false));
    }

    public void fighter() {
        if (m_9236_().f_46443_ || !m_6084_() || Combat19522.disabled(this)) return;
        LivingEntity host = m_5448_();
        // With no target, or a target that fails the hostility rules, only the normal AI runs.
        if (host == null || !KrakenArmsEntity.hostile(this, host)) {
            AIMobProcedure.execute(m_9236_(), this);
            return;
        }

        long time = m_9236_().m_46467_();
        // 144 is 12 squared, so a technique starts only when the target is within 12 blocks. All
        // four checks must pass.
        if (time < getPersistentData().m_128454_("KongFighterReady19539")
                || !LogicCooldownCombatProcedure.execute(this)
                || MinePieceCombat.skillActive(this)
                || m_20280_(host) > 144.0) {
            AIMobProcedure.execute(m_9236_(), this);
            return;
        }

        int[] ids = {3155, 3156, 3168};
        StartTechniqueEntityProcedure.execute(m_9236_(), this, 1.0, ids[m_217043_().m_188503_(ids.length)], 100.0);
        // Sets the next allowed start 100 ticks ahead. For example, a technique at game time 5000
        // blocks the next one until 5100.
        getPersistentData().m_128356_("KongFighterReady19539", time + 100L);
        AIMobProcedure.execute(m_9236_(), this);
    }
}
