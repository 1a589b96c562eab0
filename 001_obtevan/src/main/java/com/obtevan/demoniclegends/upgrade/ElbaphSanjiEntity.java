/*
 * Keeps the Onigashima Sanji mob's three haki effects at fixed levels by checking them on the
 * server in every base tick.
 */
package com.obtevan.demoniclegends.upgrade;

import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElbaphSanjiEntity extends SanjiOnigashimaEntity {
    public ElbaphSanjiEntity(EntityType<ElbaphSanjiEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (!this.m_9236_().f_46443_) {
            this.boostNativeHaki();
        }
    }

    public void boostNativeHaki() {
        this.boost(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 8, false);
        this.boost(MinepieceModMobEffects.OBSERVATION_HAKI.get(), 9, false);
        this.boost(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 6, true);
    }

    /**
     * Reapplies the effect for 1000 ticks when it is missing, weaker, under 20 ticks from ending,
     * or, with exact set, at any other level. Sovereign is therefore pulled back to 6 even from a
     * higher level, while armament and observation keep stronger levels.
     */
    private void boost(MobEffect effect, int amplifier, boolean exact) {
        MobEffectInstance current = this.m_21124_(effect);
        if (current == null
                || current.m_19564_() < amplifier
                || exact && current.m_19564_() != amplifier
                || current.m_19557_() < 20) {
            this.m_7292_(new MobEffectInstance(effect, 1000, amplifier, false, false));
        }
    }
}
