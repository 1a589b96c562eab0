/*
 * Lets ThornBreakable decide whether an attack may go ahead against thorn targets. Setting the
 * return value ends the minepiece attack logic with that answer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornBreakable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicAttackProcedure", remap = false, priority = 2200)
public abstract class ThornAttackLogicMixin {

	/** For Thorns targets ThornBreakable decides the attack; everything else keeps the original result. */
	private static void thorns(LevelAccessor world, Entity entity, Entity target, CallbackInfoReturnable<Boolean> info) {
		if (ThornBreakable.thorn(target))
			info.setReturnValue(ThornBreakable.allowed(world, entity, target));
	}

}
