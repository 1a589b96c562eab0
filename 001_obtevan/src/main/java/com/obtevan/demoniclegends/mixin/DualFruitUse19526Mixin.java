/*
 * Routes the ItemStack call that takes a level and a living entity and returns a stack through
 * DualFruits19526.consume first.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.DualFruits19526;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, remap = false, priority = 8000)
public abstract class DualFruitUse19526Mixin {
	@Inject(method = "m_41671_(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
	private void newEra$consume(Level world, LivingEntity entity, CallbackInfoReturnable<ItemStack> callback) {
		// consume returns null to mean "not handled". Only a non-null result replaces the normal
		// call, and that result becomes the stack the call returns.
		ItemStack result = DualFruits19526.consume((ItemStack) (Object) this, world, entity);
		if (result != null) callback.setReturnValue(result);
	}
}
