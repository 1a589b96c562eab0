/*
 * Takes over the per-tick technique procedure for a Wano Luffy while ReferenceGearCombat.running
 * holds for it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.ReferenceGearCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
	targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
	remap = false,
	priority = 2400
)
public abstract class ReferenceGearTechniqueMixin {

	private static void technique(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
		if (entity instanceof LuffyWanoCountryEntity luffy && ReferenceGearCombat.running(entity)) {
			// The combat is ticked only when world.m_5776_() is false, but the original procedure
			// is cancelled on both sides, so it never runs while the combat is running.
			if (!world.m_5776_())
				ReferenceGearCombat.tick(luffy);
			info.cancel();
		}
	}

}
