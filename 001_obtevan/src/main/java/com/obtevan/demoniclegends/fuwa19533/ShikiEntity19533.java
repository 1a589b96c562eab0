/*
 * Defines the Shiki mob, a BanditEntity whose server tick empties both hands, keeps a set of
 * effects topped up and hands control to FuwaController19533.npc. One-time setup is guarded by the
 * ShikiInitialized19533 flag in persistent data, so it runs on the first server tick and not again
 * for the same data. Buffs are reapplied every 20 ticks, and effect replaces an instance only when
 * it is missing, weaker or close to running out.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.entity.BanditEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.SetTagPirateProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShikiEntity19533 extends BanditEntity {
    public ShikiEntity19533(EntityType<ShikiEntity19533> type, Level level) {
        super(type, level);
        m_21530_();
        // Both hands are emptied here and again on every server tick, so any item put in a hand is
        // gone by the next tick.
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // The flag is set before the setup steps, so setup runs once per entity's saved data.
        if (!getPersistentData().m_128471_("ShikiInitialized19533")) {
            getPersistentData().m_128379_("ShikiInitialized19533", true);
            getPersistentData().m_128347_("strength_mob", 30);
            buffs();
            SetTagPirateProcedure.execute(m_9236_(), m_20185_(), m_20189_(), this);
        }
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        // Ticks 0, 20, 40 and so on refresh the buffs. With 300-tick effects and an 80-tick
        // renewal threshold, no effect runs out between two checks.
        if (f_19797_ % 20 == 0) buffs();
        FuwaController19533.npc(this);
    }

    private void buffs() {
        SetStatusProcedure.execute(this, 29, 3, 9, 9);
        effect(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 9);
        effect(MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get(), 9);
        effect(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), 0);
        // INFUSION is granted only while SeaWeakness.blocked is false for this mob.
        if (!SeaWeakness.blocked(this)) effect(StandaloneEffects.INFUSION.get(), 0);
    }

    private void effect(MobEffect effect, int amplifier) {
        MobEffectInstance active = m_21124_(effect);
        // For example, an existing amplifier-9 effect with 100 ticks left is kept, but at 79 ticks
        // left, or at amplifier 8, it is replaced by a fresh 300-tick instance.
        if (active == null || active.m_19564_() < amplifier || active.m_19557_() < 80)
            m_7292_(new MobEffectInstance(effect, 300, amplifier, false, false));
    }
}
