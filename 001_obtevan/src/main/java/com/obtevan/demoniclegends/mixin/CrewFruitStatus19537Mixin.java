/*
 * Passes each effect added to a living entity on to CrewFruitDamage19537.effectAdded. It sends the
 * entity, the effect instance, the source entity and the hooked method's boolean return value.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crewfruit19537.CrewFruitDamage19537;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class CrewFruitStatus19537Mixin {
	/**
	 * TAIL runs after the original body, and require = 0 lets loading go on if no matching method
	 * exists.
	 */
	@Inject(method = "onEffectAdded", at = @At("TAIL"), require = 0)
	private void added(MobEffectInstance instance, Entity source, CallbackInfoReturnable<Boolean> callback) {
		CrewFruitDamage19537.effectAdded((LivingEntity) (Object) this, instance, source, callback.getReturnValueZ());
	}
}
