/*
 * Makes the mod's character-to-Devil-Fruit lookup return the ItemStack constant f_41583_ for
 * entities that DragonCombat19522.dragon accepts.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.DragonCombat19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure", remap = false)
public abstract class DragonFruitIdentity19522Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
	private static void newEra$noDragonFruit(Entity entity, CallbackInfoReturnable<ItemStack> callback) {
		// Setting a return value at HEAD ends the call, so the original lookup body never runs for
		// these entities. Other entities get the original result.
		if (DragonCombat19522.dragon(entity)) callback.setReturnValue(ItemStack.f_41583_);
	}
}
