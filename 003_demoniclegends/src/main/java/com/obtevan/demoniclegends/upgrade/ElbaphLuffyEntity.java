/*
 * Extends the Wano Luffy mob with three synced flags and a server-side routine that keeps its
 * gear, strength, resistance and haki effects topped up from both tick hooks. boostNativeHaki
 * reads the GEAR effect and hands level 3 to ElbaphGear4.tick, then re-reads it. It mirrors level
 * 4 into WHITE_FORM and derives the other effect levels from the gear level. The Gear Four form
 * getter always returns 0, so the size override falls through to the parent dimensions.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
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
    public static final EntityDataAccessor<Boolean> WHITE_FORM =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> KRAKEN_ACTIVE =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Integer> GEAR_FOUR_FORM =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135028_);
    public ElbaphLuffyEntity(EntityType<ElbaphLuffyEntity> type, Level level) {
        super(type, level);
    }
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(WHITE_FORM, false);
        f_19804_.m_135372_(KRAKEN_ACTIVE, false);
        f_19804_.m_135372_(GEAR_FOUR_FORM, 0);
    }
    public int gearFourForm() { return 0; }
    /**
     * Ignores its argument. It resets the synced form to 0, refreshing dimensions only when it was
     * non-zero, and removes the saved form key.
     */
    public void gearFourForm(int value) {
        if (f_19804_.m_135370_(GEAR_FOUR_FORM) != 0) { f_19804_.m_135381_(GEAR_FOUR_FORM, 0); m_6210_(); }
        getPersistentData().m_128473_("ElbaphGear4Form160");
    }
    /**
     * Because gearFourForm() returns 0, the parent dimensions are returned; the 1.35 by 3.5 and
     * 1.05 by 3.2 sizes apply only to other form values.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        int form = gearFourForm();
        if (form == 0) {
            return super.m_6972_(pose);
        }
        return EntityDimensions.m_20395_(form == 1 ? 1.35F : 1.05F,
                form == 1 ? 3.5F : 3.2F);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The saved key's value goes to the setter, which then clears that key.
        gearFourForm(getPersistentData().m_128451_("ElbaphGear4Form160"));
    }
    public boolean krakenActive() { return f_19804_.m_135370_(KRAKEN_ACTIVE); }
    public void krakenActive(boolean active) { f_19804_.m_135381_(KRAKEN_ACTIVE, active); }
    public boolean gearFive() { return f_19804_.m_135370_(WHITE_FORM); }
    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) { boostNativeHaki(); NpcBarrageController.tick(this); }
    }
    /**
     * The base tick also refreshes effects on the server.
     */
    @Override public void m_6075_() {
        super.m_6075_();
        if (!m_9236_().f_46443_) { boostNativeHaki(); }
    }
    public void boostNativeHaki() {
        StandaloneGears.sync(this);
        MobEffectInstance gear = this.m_21124_(MinepieceModMobEffects.GEAR.get());
        if (!m_9236_().f_46443_) {
            gearFourForm(0);
            // Gear level 3 lets ElbaphGear4 run; the effect is re-read because that tick may
            // change or remove it.
            if (gear != null && gear.m_19564_() == 3) { ElbaphGear4.tick(this); gear = this.m_21124_(MinepieceModMobEffects.GEAR.get()); }
        }
        // Only the server writes WHITE_FORM; clients receive it through entity data sync.
        if (!m_9236_().f_46443_) f_19804_.m_135381_(WHITE_FORM, gear != null && gear.m_19564_() == 4);
        MobEffectInstance strength = this.m_21124_(MobEffects.f_19600_);
        // Amplifier 30 with gear 4, else 26. The effect is added only when missing or lower, so a
        // higher strength from elsewhere is kept.
        final int desiredStrength = gear != null && gear.m_19564_() == 4 ? 30 : 26;
        if (strength == null || strength.m_19564_() < desiredStrength)
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, desiredStrength, false, false));
        if (!this.m_21023_(MobEffects.f_19606_))
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 3, false, false));
        // Armament and observation haki go to amplifier 11 with gear 4, otherwise 10.
        final int adv = gear != null && gear.m_19564_() == 4 ? 9 : 8;
        boost(MinepieceModMobEffects.ARMAMENT_HAKI.get(), adv + 2);
        boost(MinepieceModMobEffects.OBSERVATION_HAKI.get(), adv + 2);
        MobEffectInstance currentStrength = this.m_21124_(MobEffects.f_19600_);
        if (currentStrength != null) {
            // Sovereign level follows strength. Amplifier 26 gives floor(0.25*27)=6, so level 8;
            // amplifier 30 gives 7, so level 9. The cap of 9 keeps it at most 11.
            final int sov = (int) Math.floor(Math.min(0.25 * (currentStrength.m_19564_() + 1), 9));
            boost(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), sov + 2);
        }
    }
    private void boost(MobEffect effect, int level) {
        MobEffectInstance old = this.m_21124_(effect);
        // Re-adds a 300-tick effect when it is absent, weaker, or has under 60 ticks left, so it
        // is renewed before running out.
        if (old == null || old.m_19564_() < level || old.m_19557_() < 60)
            this.m_7292_(new MobEffectInstance(effect, 300, level, false, false));
    }
}
