/*
 * Reports each technique start in StartTechniqueEntityProcedure to ImuRogerDamage.start with the
 * caster, and the procedure itself continues normally.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.ImuRogerDamage;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure", remap = false)
public abstract class ImuRogerCastMixin {
	/**
	 * Only the parameter named id is forwarded; world, a and c are ignored.
	 */
	private static void cast(LevelAccessor world, Entity caster, double a, double id, double c, CallbackInfo callback) {
		ImuRogerDamage.start(caster, id);
	}
}
