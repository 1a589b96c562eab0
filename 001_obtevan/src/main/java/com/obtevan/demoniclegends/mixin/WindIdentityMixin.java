/*
 * Replaces the ItemStack returned by two procedures' execute(Entity) with a new stack of
 * WindRegistry.FRUIT whenever WindController.dragon or WindController.fruit accepts the entity.
 * For any other entity the original body runs unchanged. Priority 3300 sets where this injection
 * is ordered among other mixins that target the same methods.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {
		"net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure",
		"net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure"
}, remap = false, priority = 3300)
public abstract class WindIdentityMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
	private static void fruit(Entity e, CallbackInfoReturnable<ItemStack> cir) {
		// Setting the return value at HEAD cancels the call, so the procedure's own lookup never
		// runs for these entities. A fresh stack is built on every call.
		if (WindController.dragon(e) || WindController.fruit(e))
			cir.setReturnValue(new ItemStack((ItemLike) WindRegistry.FRUIT.get()));
	}
}
