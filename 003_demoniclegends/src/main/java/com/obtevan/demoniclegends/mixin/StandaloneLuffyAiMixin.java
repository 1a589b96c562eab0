/*
 * Replaces the minepiece Luffy AI with StandaloneGears.tick for exact LuffyWanoCountryEntity
 * instances.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 1800)
public abstract class StandaloneLuffyAiMixin {

	private static void ai(LevelAccessor world, Entity entity, CallbackInfo info) {
		// This is an exact class comparison, so subclasses keep the original AI.
		if (entity != null && entity.getClass() == LuffyWanoCountryEntity.class) {
			// The gears are ticked only when m_5776_ is false, but the original is cancelled on
			// both sides.
			if (!world.m_5776_())
				StandaloneGears.tick((LuffyWanoCountryEntity) entity);
			info.cancel();
		}
	}

}
