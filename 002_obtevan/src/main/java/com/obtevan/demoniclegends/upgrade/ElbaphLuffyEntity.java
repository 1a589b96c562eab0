/*
 * Luffy variant whose Gear Fourth form, Gear Fifth flag and kraken flag live in synced entity
 * data. The Gear Fourth form is also saved in persistent data and restored on load, and it changes
 * the hitbox. On each server tick and base tick, boostNativeHaki syncs the gears, derives both
 * forms from the GEAR effect's amplifier, and tops up strength, resistance and the three Haki
 * effects.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public final class ElbaphLuffyEntity extends LuffyWanoCountryEntity {
    /**
     * WHITE_FORM is true exactly while the GEAR amplifier is 4, and gearFive reads it.
     */
    public static final EntityDataAccessor<Boolean> WHITE_FORM = SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> KRAKEN_ACTIVE = SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Integer> GEAR_FOUR_FORM = SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135028_);

    public ElbaphLuffyEntity(EntityType<ElbaphLuffyEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All three values start off: false, false and form 0.
        f_19804_.m_135372_(WHITE_FORM, false);
        f_19804_.m_135372_(KRAKEN_ACTIVE, false);
        f_19804_.m_135372_(GEAR_FOUR_FORM, 0);
    }

    /** Gear Fourth form: 0 none, 1 or 2 a transformed form. */
    public int gearFourForm() {
        return f_19804_.m_135370_(GEAR_FOUR_FORM);
    }

    public void gearFourForm(int form) {
        // Clamps to 0..2, so 5 becomes 2 and -1 becomes 0. The early return skips a size refresh
        // when nothing changes, and the persistent copy lets a reload restore the form.
        int clamped = Math.max(0, Math.min(2, form));
        if (gearFourForm() == clamped) return;
        f_19804_.m_135381_(GEAR_FOUR_FORM, clamped);
        getPersistentData().m_128405_("ElbaphGear4Form160", clamped);
        m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        int form = gearFourForm();
        // Form 1 is 1.35 wide by 3.5 tall and form 2 is 1.05 by 3.2; form 0 keeps the parent's
        // size.
        return form == 0 ? super.m_6972_(pose) : EntityDimensions.m_20395_(form == 1 ? 1.35F : 1.05F, form == 1 ? 3.5F : 3.2F);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Runs after the parent has loaded persistent data, so the saved form is available.
        gearFourForm(getPersistentData().m_128451_("ElbaphGear4Form160"));
    }

    public boolean krakenActive() { return f_19804_.m_135370_(KRAKEN_ACTIVE); }

    public void krakenActive(boolean active) { f_19804_.m_135381_(KRAKEN_ACTIVE, active); }

    public boolean gearFive() { return f_19804_.m_135370_(WHITE_FORM); }
    /**
     * Boosting and barrage control run only on the server, in both tick and base tick.
     */
    @Override public void m_8119_() { super.m_8119_(); if (!m_9236_().f_46443_) { boostNativeHaki(); NpcBarrageController.tick(this); } }
    @Override public void m_6075_() { super.m_6075_(); if (!m_9236_().f_46443_) boostNativeHaki(); }

    /** Syncs the gear forms and keeps strength, resistance and Haki effects topped up. */
    public void boostNativeHaki() {
        StandaloneGears.sync(this);
        MobEffectInstance gear = m_21124_(MinepieceModMobEffects.GEAR.get());
        if (!m_9236_().f_46443_) {
            // Gear level 3 keeps a Gear Fourth form; any other level clears it.
            if (gear != null && gear.m_19564_() == 3) {
                // Enters the previously saved form, or form 1 if none was saved.
                if (gearFourForm() == 0)
                    gearFourForm(Math.max(1, getPersistentData().m_128451_("ElbaphGear4Form160")));
            } else gearFourForm(0);
        }
        if (!m_9236_().f_46443_) f_19804_.m_135381_(WHITE_FORM, gear != null && gear.m_19564_() == 4);
        MobEffectInstance strength = m_21124_(MobEffects.f_19600_);
        // Strength amplifier 30 under Gear 5, otherwise 26; it is refreshed for 300 ticks only
        // when missing or weaker.
        int strengthLevel = gear != null && gear.m_19564_() == 4 ? 30 : 26;
        if (strength == null || strength.m_19564_() < strengthLevel)
            m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, strengthLevel, false, false));
        // Resistance amplifier 3 is added only when none is active.
        if (!m_21023_(MobEffects.f_19606_))
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 3, false, false));
        int armorLevel = gear != null && gear.m_19564_() == 4 ? 9 : 8;
        // Armament and observation Haki get amplifier 11 under Gear 5, otherwise 10.
        boost(MinepieceModMobEffects.ARMAMENT_HAKI.get(), armorLevel + 2);
        boost(MinepieceModMobEffects.OBSERVATION_HAKI.get(), armorLevel + 2);
        MobEffectInstance playerStrength = m_21124_(MobEffects.f_19600_);
        if (playerStrength != null) {
            // Sovereign tier scales with the strength amplifier, capped at 9.
            int sovereign = (int) Math.floor(Math.min((playerStrength.m_19564_() + 1) * 0.25, 9D));
            boost(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), sovereign + 2);
        }
    }

    /**
     * Re-applies for 300 ticks when the effect is missing, weaker, or has under 60 ticks left, so
     * it does not lapse between refreshes.
     */
    private void boost(MobEffect effect, int level) {
        MobEffectInstance current = m_21124_(effect);
        if (current == null || current.m_19564_() < level || current.m_19557_() < 60)
            m_7292_(new MobEffectInstance(effect, 300, level, false, false));
    }
}
