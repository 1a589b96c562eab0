/*
 * A Ragnir model entity that takes Aokiji's attribute set with three values replaced and runs
 * HelperRagnir.tick after each base tick. It classifies itself for MinePieceFactions by writing a
 * false "Marine" entry and a "Pirate" entry of 1 into its persistent data.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.standalone.RagnirModelEntity;
import com.obtevan.demoniclegends.upgrade.HelperRagnir;

import net.mcreator.minepiece.entity.AokijiEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public final class NativeRagnirEntity extends RagnirModelEntity {
	public NativeRagnirEntity(EntityType<? extends NativeRagnirEntity> type, Level level) {
		super(type, level);
		// These keys are how MinePieceFactions sees this class, since nativeClass rejects its
		// package.
		getPersistentData().m_128379_("Marine", false);
		getPersistentData().m_128347_("Pirate", 1D);
	}

	public static AttributeSupplier.Builder nativeAttributes() {
		return AokijiEntity.createAttributes().m_22268_(Attributes.f_22276_, 600D).m_22268_(Attributes.f_22284_, 20D).m_22268_(Attributes.f_22278_, 1D);
	}

	@Override public double[] partSizes() { return new double[] {29, 3, 9, 9}; }
	@Override public void m_8119_() { super.m_8119_(); HelperRagnir.tick(this); }
}
