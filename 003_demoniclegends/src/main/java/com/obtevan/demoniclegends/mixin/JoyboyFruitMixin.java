/*
 * Makes ReturnDevilFruitEatenProcedure report the Gomu Gomu devil fruit for JoyboyEntity and
 * ElbaphLuffyEntity, overriding whatever the procedure would return; all other entities get its
 * normal result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false, priority = 2000)
public abstract class JoyboyFruitMixin {
	private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> callback) {
		if (entity instanceof JoyboyEntity || entity instanceof ElbaphLuffyEntity) {
			// A new ItemStack is built on each call, so no stack is shared between calls.
			callback.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()));
		}
	}
}
