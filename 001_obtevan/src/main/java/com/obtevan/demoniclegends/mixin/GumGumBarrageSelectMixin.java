/*
 * Intercepts technique selection in both the devil fruit and the zoan procedures.
 * GumGumBarrages.select receives the entity, the item stack and the first double argument. A true
 * result cancels the original selection.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure", "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure"}, remap = false, priority = 2500)
public abstract class GumGumBarrageSelectMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;DD)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void select(LevelAccessor world, Entity entity, ItemStack stack, double a, double b, CallbackInfo callback) {
		// Neither the world nor the second double argument is passed on, so select decides from
		// entity, stack and a alone.
		if (GumGumBarrages.select(entity, stack, a))
			callback.cancel();
	}
}
