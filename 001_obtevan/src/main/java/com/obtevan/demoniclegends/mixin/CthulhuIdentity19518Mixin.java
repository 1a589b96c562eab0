/*
 * Two mod procedures return an entity's devil fruit item. For any entity that
 * CthulhuController19518.fruit accepts, both return a new stack of CthulhuRegistry19518.FRUIT
 * instead, and the original lookup is skipped.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuRegistry19518;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The same hook is applied to both target classes, spelled exactly as listed.
 */
@Mixin(targets = {"net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", "net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure"},
		remap = false, priority = 3500)
public abstract class CthulhuIdentity19518Mixin {
	// require = 0 lets loading go on if either target has no matching execute.
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
	private static void cthulhuIdentity19518(Entity entity, CallbackInfoReturnable callback) {
		// Setting a return value at HEAD cancels the original, and a new stack is built on each
		// call.
		if (CthulhuController19518.fruit(entity)) callback.setReturnValue(new ItemStack((Item) CthulhuRegistry19518.FRUIT.get()));
	}
}
