/*
 * Defines the Joyboy boss, whose gear is read from the stock GEAR effect, with amplifier 4 meaning
 * Gear 5. syncForm mirrors that gear into the synced GEAR_FIVE flag and the FORM attribute. It
 * also latches Gear 5 in persistent data and reapplies it whenever it goes missing. syncForm runs
 * from both server-side overrides and after loading. nativeStatus keeps the long-running buffs
 * topped up through boost, and one override also ticks the NPC barrage and the aerial Bajrang
 * step. BARRAGE_ACTIVE is a second synced flag set by callers through barrageActive.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.BajrangAerial;
import com.obtevan.demoniclegends.gear5.BajrangGatling;
import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Joyboy boss. Its form is derived from the stock gear effect. */
public final class JoyboyEntity extends LuffyWanoCountryEntity {
	/** Synced flag: whether the Gear 5 form is active. */
	public static final EntityDataAccessor<Boolean> GEAR_FIVE =
			SynchedEntityData.m_135353_(JoyboyEntity.class, EntityDataSerializers.f_135035_);
	/** Synced flag: whether a barrage is running. */
	public static final EntityDataAccessor<Boolean> BARRAGE_ACTIVE =
			SynchedEntityData.m_135353_(JoyboyEntity.class, EntityDataSerializers.f_135035_);
	public static final int SUPREME_KING_LEVEL = 10;
	/**
	 * MAX_HAKI is the amplifier given to all three haki effects in nativeStatus.
	 */
	public static final int MAX_HAKI = 9;

	public JoyboyEntity(EntityType<JoyboyEntity> type, Level level) {
		super(type, level);
		for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
			this.m_8061_(slot, ItemStack.f_41583_);
		// 999 matches the value registered for Attributes.f_22276_ in JoyboyRegistry.
		this.m_21153_(999.0F);
		this.setTexture("joyboy");
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Both flags start false and must be defined here before gearFive or barrageActive can use
		// them.
		this.f_19804_.m_135372_(GEAR_FIVE, false);
		this.f_19804_.m_135372_(BARRAGE_ACTIVE, false);
	}

	public boolean barrageActive() {
		return this.f_19804_.m_135370_(BARRAGE_ACTIVE);
	}

	public void barrageActive(boolean active) {
		this.f_19804_.m_135381_(BARRAGE_ACTIVE, active);
	}

	public boolean gearFive() {
		return this.f_19804_.m_135370_(GEAR_FIVE);
	}

	public int gear() {
		var effect = this.m_21124_(MinepieceModMobEffects.GEAR.get());
		return effect == null ? 0 : effect.m_19564_() == 4 ? 5 : effect.m_19564_() + 1;
	}

	/** Keeps the gear effect, the synced Gear 5 flag and the form attribute in step. */
	public void syncForm() {
		if (!this.m_9236_().f_46443_) {
			var effect = this.m_21124_(MinepieceModMobEffects.GEAR.get());
			/* Once Gear 5 has been reached, keep reapplying it. */
			if (effect != null && effect.m_19564_() == 4)
				this.getPersistentData().m_128379_("JoyboyGear5Latched155", true);
			// The latch stays in persistent data. If Gear 5 is replaced or removed, this restores
			// an amplifier-4 effect with duration -1.
			if (this.getPersistentData().m_128471_("JoyboyGear5Latched155")
					&& (effect == null || effect.m_19564_() != 4))
				this.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
		}

		/* Make Gear 5 infinite and clear the exhaustion effect while it lasts. */
		if (!this.m_9236_().f_46443_) {
			// The effect is read again because the latch step may have just replaced it.
			var effect = this.m_21124_(MinepieceModMobEffects.GEAR.get());
			if (effect != null && effect.m_19564_() == 4 && !effect.m_267577_())
				this.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
			if (effect != null && effect.m_19564_() == 4)
				this.m_21195_(JoyboyRegistry.HUNGER.get());
		}

		var effect = this.m_21124_(MinepieceModMobEffects.GEAR.get());
		boolean five = effect != null && effect.m_19564_() == 4;
		// The flag is written only on a change, so the speed drop below runs once per exit from
		// Gear 5.
		if (five != this.gearFive()) {
			this.f_19804_.m_135381_(GEAR_FIVE, five);
			/* Leaving Gear 5 drops its speed back to the normal level. */
			if (!five) {
				var speed = this.m_21124_(MobEffects.f_19600_);
				// Only the Gear 5 speed level 30 is dropped. boost then reapplies 26, the level
				// nativeStatus uses outside Gear 5.
				if (speed != null && speed.m_19564_() == 30) {
					this.m_21195_(MobEffects.f_19600_);
					this.boost(MobEffects.f_19600_, 26);
				}
			}
		}

		var form = this.m_21051_(JoyboyRegistry.FORM.get());
		if (form != null)
			form.m_22100_(five ? 5.0D : effect != null ? effect.m_19564_() + 1 : 0.0D);
	}

	/** Keeps the boss's permanent speed, resistance and haki effects applied. */
	public void nativeStatus() {
		this.boost(MobEffects.f_19600_, this.gearFive() ? 30 : 26);
		this.boost(MobEffects.f_19606_, 3);
		this.boost(MinepieceModMobEffects.ARMAMENT_HAKI.get(), MAX_HAKI);
		this.boost(MinepieceModMobEffects.OBSERVATION_HAKI.get(), MAX_HAKI);
		this.boost(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), MAX_HAKI);
		this.boost(StandaloneEffects.INFUSION.get(), 0);
	}

	/** Reapplies an effect when it is missing, weaker or about to expire. */
	private void boost(MobEffect mob, int amplifier) {
		var current = this.m_21124_(mob);
		// A stronger effect with at least 60 remaining is left as it is.
		if (current == null || current.m_19564_() < amplifier || current.m_19557_() < 60)
			this.m_7292_(new MobEffectInstance(mob, Integer.MAX_VALUE, amplifier, false, false));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().f_46443_) {
			this.syncForm();
			NpcBarrageController.tick(this);
			// While alive and in a running gatling, the aerial step advances with the stored
			// barrage age. Otherwise it is ended on every pass.
			if (this.m_6084_() && BajrangGatling.running(this)) {
				BajrangAerial.tick(this, this.getPersistentData().m_128451_("JoyboyBarrageAge156"));
			} else {
				BajrangAerial.end(this);
			}
		}
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		if (!this.m_9236_().f_46443_) {
			this.syncForm();
			// This override repeats syncForm before refreshing the buffs, so the speed level
			// follows the current form.
			this.nativeStatus();
		}
	}

	/** Resyncs the form after loading saved data. */
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (!this.m_9236_().f_46443_)
			this.syncForm();
	}
}
