/*
 * Gives ThornCombat first claim on this mod's SkillEngine. When dispatch handles the entity, the
 * engine returns true at once; otherwise the engine goes on with its own logic.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.standalone.SkillEngine", remap = false)
public abstract class ThornSkillMixin {

	private static void thorn(LevelAccessor world, Entity entity, CallbackInfoReturnable<Boolean> info) {
		if (ThornCombat.dispatch(world, entity))
			info.setReturnValue(Boolean.TRUE);
	}

}
