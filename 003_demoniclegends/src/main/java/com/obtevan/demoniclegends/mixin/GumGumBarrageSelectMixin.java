/*
 * Hooks both the devil fruit and the Zoan technique-select procedures at priority 2500.
 * GumGumBarrages.select decides first, and its true result cancels whichever procedure was called.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link GumGumBarrages#select} handle the devil fruit technique select; the original
 * procedure is cancelled when it does.
 */
@Mixin(targets = {"net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitProcedure",
		"net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure"},
		remap = false, priority = 2500)
public abstract class GumGumBarrageSelectMixin {
	private static void select(LevelAccessor world, Entity entity, ItemStack itemstack,
			double cursedId, double cursedPower, CallbackInfo ci) {
		// Only the entity, item stack and cursedId reach select; world and cursedPower are not
		// passed on.
		if (GumGumBarrages.select(entity, itemstack, cursedId)) ci.cancel();
	}
}
