/*
 * Stops the mod's cursed-technique potion tick procedure while ExpansionCombat.running reports the
 * entity as busy.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure", remap = false, priority = 4500)
public abstract class ExpansionSkillTickMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void tick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		// While running is true, the original per-tick effect is skipped entirely. Once it turns
		// false, the procedure runs again on the next call.
		if (ExpansionCombat.running(entity)) callback.cancel();
	}
}
