package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure", "net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure"}, remap = false, priority = 2500)
public abstract class GumGumBarrageSelectMixin {
	private static void select(LevelAccessor world, Entity entity, ItemStack stack, double a, double b, CallbackInfo callback) {
		// Covers both the normal and Zoan fruit technique change procedures. A true result from
		// select skips whichever one was called.
		if (GumGumBarrages.select(entity, stack, a))
			callback.cancel();
	}
}
