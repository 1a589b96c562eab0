/*
 * Lets DualFruits19526 stop the mod's eat-Devil-Fruit procedure before its body runs. The
 * procedure stays unchanged for entities that skipNative does not claim.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.DualFruits19526;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.EatDevilFruitProcedure", remap = false, priority = 8000)
public abstract class DualFruitEvent19526Mixin {
	@Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$beforeEat(Event event, LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack, CallbackInfo callback) {
		// The null check runs first, so skipNative is never handed a null entity. A null entity
		// falls through to the original procedure.
		if (entity != null && DualFruits19526.skipNative(entity)) callback.cancel();
	}
}
