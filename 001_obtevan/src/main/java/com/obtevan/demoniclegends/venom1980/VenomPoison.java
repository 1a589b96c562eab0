/*
 * Harmful mob effect whose tick is asked for on every tick but deals damage at most once per 20
 * game ticks. The source, expiry and next-damage times are read from the victim's persistent data.
 * An immune victim loses the effect at once.
 */
package com.obtevan.demoniclegends.venom1980;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class VenomPoison extends MobEffect {
	public VenomPoison() {
		super(MobEffectCategory.HARMFUL, 0x9B38D6);
	}

	@Override
	public boolean m_6584_(int duration, int level) {
		// Returns true so that the tick method runs every tick; the NBT timer below is what limits
		// how often damage happens.
		return true;
	}

	@Override
	public void m_6742_(LivingEntity living, int amplifier) {
		if (!(living.m_9236_() instanceof ServerLevel serverLevel))
			return;
		if (VenomController.immune(living)) {
			living.m_21195_(this);
			return;
		}
		CompoundTag tag = living.getPersistentData();
		// With no source UUID stored, or after the expiry time, nothing happens, but the effect
		// itself stays on.
		if (!tag.m_128403_("VenomSource1980") || serverLevel.m_46467_() > tag.m_128454_("VenomUntil1980"))
			return;
		if (serverLevel.m_46467_() < tag.m_128454_("VenomNextDot1980"))
			return;
		tag.m_128356_("VenomNextDot1980", serverLevel.m_46467_() + 20L);
		// The source is looked up by UUID. It must be a loaded, living LivingEntity that still
		// counts as an enemy, otherwise the tick does nothing.
		if (serverLevel.m_8791_(tag.m_128342_("VenomSource1980")) instanceof LivingEntity source
				&& source.m_6084_() && VenomController.enemy(source, living))
			VenomController.poisonTick(source, living);
	}
}
