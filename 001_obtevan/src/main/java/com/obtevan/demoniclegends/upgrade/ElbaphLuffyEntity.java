/*
 * Extends the Wano Luffy mob with three synced values and, on the server, keeps its gear-driven
 * buffs topped up. Each server tick and base tick calls boostNativeHaki, which syncs standalone
 * gears, reads the GEAR effect's level and runs the Gear 4 logic at level 3. It then mirrors level
 * 4 into WHITE_FORM and refreshes haste, a second vanilla effect and three haki effects. The tick
 * also drives the NPC barrage. Gear 4 body size goes through gearFourForm, which the dimension
 * override reads and which is reapplied when saved data loads.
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

public class ElbaphLuffyEntity extends LuffyWanoCountryEntity {
    /**
     * Synced to clients and set on each server pass to whether GEAR is at level 4.
     */
    public static final EntityDataAccessor<Boolean> WHITE_FORM =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced flag that starts false and is read and written only through the krakenActive pair.
     */
    public static final EntityDataAccessor<Boolean> KRAKEN_ACTIVE =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced integer where zero keeps the parent size, 1 picks the taller box, and any other
     * nonzero value picks the shorter one.
     */
    public static final EntityDataAccessor<Integer> GEAR_FOUR_FORM =
            SynchedEntityData.m_135353_(ElbaphLuffyEntity.class, EntityDataSerializers.f_135028_);

    public ElbaphLuffyEntity(EntityType<ElbaphLuffyEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every accessor needs a default registered here before any get or set on it.
        this.f_19804_.m_135372_(WHITE_FORM, false);
        this.f_19804_.m_135372_(KRAKEN_ACTIVE, false);
        this.f_19804_.m_135372_(GEAR_FOUR_FORM, 0);
    }

    public int gearFourForm() {
        return 0;
    }

    /**
     * Ignores value. It puts the synced form back to 0, refreshing the hitbox only when the form
     * was nonzero so the size change is applied, and removes the saved form key.
     */
    public void gearFourForm(int value) {
        if (this.f_19804_.m_135370_(GEAR_FOUR_FORM) != 0) {
            this.f_19804_.m_135381_(GEAR_FOUR_FORM, 0);
            this.m_6210_();
        }
        this.getPersistentData().m_128473_("ElbaphGear4Form160");
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        int form = this.gearFourForm();
        // Form 1 gives a 1.35 by 3.5 box and any other nonzero form gives 1.05 by 3.2; while the
        // getter returns 0, the parent size applies.
        return form == 0
                ? super.m_6972_(pose)
                : EntityDimensions.m_20395_(form == 1 ? 1.35F : 1.05F, form == 1 ? 3.5F : 3.2F);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Runs after the parent has loaded its data, so the persistent data is the saved copy; a
        // missing key reads as 0.
        this.gearFourForm(this.getPersistentData().m_128451_("ElbaphGear4Form160"));
    }

    public boolean krakenActive() {
        return this.f_19804_.m_135370_(KRAKEN_ACTIVE);
    }

    public void krakenActive(boolean active) {
        this.f_19804_.m_135381_(KRAKEN_ACTIVE, active);
    }

    public boolean gearFive() {
        return this.f_19804_.m_135370_(WHITE_FORM);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            this.boostNativeHaki();
            NpcBarrageController.tick(this);
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (!this.m_9236_().f_46443_) {
            this.boostNativeHaki();
        }
    }

    public void boostNativeHaki() {
        StandaloneGears.sync(this);
        var gear = this.m_21124_(MinepieceModMobEffects.GEAR.get());
        if (!this.m_9236_().f_46443_) {
            this.gearFourForm(0);
            // Gear levels are effect amplifiers. GEAR is re-read after the Gear 4 tick so the
            // checks below see any effect it changed.
            if (gear != null && gear.m_19564_() == 3) {
                ElbaphGear4.tick(this);
                gear = this.m_21124_(MinepieceModMobEffects.GEAR.get());
            }
        }

        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(WHITE_FORM, gear != null && gear.m_19564_() == 4);
        }

        var haste = this.m_21124_(MobEffects.f_19600_);
        // The haste target is 30 at gear level 4 and 26 otherwise; a missing or weaker haste is
        // replaced for 300 ticks.
        int amplifier = gear != null && gear.m_19564_() == 4 ? 30 : 26;
        if (haste == null || haste.m_19564_() < amplifier) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, amplifier, false, false));
        }
        if (!this.m_21023_(MobEffects.f_19606_)) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 3, false, false));
        }

        // Armament and observation are held at nativeLevel + 2, which is 11 at gear level 4 and 10
        // otherwise.
        int nativeLevel = gear != null && gear.m_19564_() == 4 ? 9 : 8;
        this.boost(MinepieceModMobEffects.ARMAMENT_HAKI.get(), nativeLevel + 2);
        this.boost(MinepieceModMobEffects.OBSERVATION_HAKI.get(), nativeLevel + 2);

        // Haste is re-read after the refresh above. Sovereign is floor(min((haste + 1) / 4, 9)) +
        // 2: haste 26 gives 6 + 2 = 8, haste 30 gives 9, and haste 35 or more reaches the cap of
        // 11.
        haste = this.m_21124_(MobEffects.f_19600_);
        if (haste != null) {
            this.boost(
                MinepieceModMobEffects.SOVEREIGN_HAKI.get(),
                (int)Math.floor(Math.min((haste.m_19564_() + 1) * 0.25, 9.0)) + 2
            );
        }
    }

    /**
     * Reapplies the effect for 300 ticks when it is missing, weaker than asked, or under 60 ticks
     * from ending, so it does not lapse between passes.
     */
    private void boost(MobEffect effect, int amplifier) {
        MobEffectInstance current = this.m_21124_(effect);
        if (current == null || current.m_19564_() < amplifier || current.m_19557_() < 60) {
            this.m_7292_(new MobEffectInstance(effect, 300, amplifier, false, false));
        }
    }
}
