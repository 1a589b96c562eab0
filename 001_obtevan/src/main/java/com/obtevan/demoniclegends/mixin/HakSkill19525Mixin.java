/*
 * Lets HakStyles19525.tickSkill handle each active tick of the technique effect procedure.
 * tickSkill receives the same world, coordinates and entity. A true result skips the original tick
 * for that call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.hak19525.HakStyles19525;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure", remap = false, priority = 2800)
public abstract class HakSkill19525Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void skill(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		// A false result lets the original tick run on the same call, after tickSkill has already
		// run.
		if (HakStyles19525.tickSkill(world, x, y, z, entity))
			callback.cancel();
	}
}
