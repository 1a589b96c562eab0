/*
 * Lets ElderCombat.nativeSkill handle a skill dispatch before SkillEngine.dispatch does.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elders.ElderCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.standalone.SkillEngine", remap = false)
public abstract class ElderSkillMixin {
	@Inject(method = "dispatch(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
	private static void elders$upgradeSkill(LevelAccessor world, Entity entity, CallbackInfoReturnable<Boolean> callback) {
		// A true result ends dispatch at once and reports it as handled. A false result lets
		// dispatch run as usual.
		if (ElderCombat.nativeSkill(world, entity)) callback.setReturnValue(true);
	}
}
