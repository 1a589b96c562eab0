/*
 * Hooks both devil-fruit technique selection procedures with one injection, since they share the
 * same execute signature. When level.m_5776_() is false and VenomController.select returns true
 * for the chosen key, the procedure is cancelled before its body.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = { "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure", "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure" }, remap = false, priority = 10000)
public abstract class VenomSelectMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;DD)V", at = @At("HEAD"), cancellable = true)
	private static void select(LevelAccessor level, Entity entity, ItemStack stack, double key, double ignored, CallbackInfo info) {
		// The key arrives as a double and is narrowed by truncation toward zero, so 2.9 becomes 2
		// and -1.5 becomes -1. The last double is not used by this hook.
		if (!level.m_5776_() && VenomController.select(entity, (int) key))
			info.cancel();
	}
}
