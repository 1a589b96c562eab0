/*
 * Runs CrewFruitCombat.decision for the entity at the start of a mod AI procedure on each call. It
 * then skips the original procedure when the entity is fed and has the CrewFruitCasting190 flag
 * set.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIActiveProcedure", remap = false)
public abstract class CrewFruitNativeMixin {
	/**
	 * With require = 0, loading goes on without error if no execute method matches.
	 */
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
	private static void ownCast(LevelAccessor world, Entity entity, CallbackInfo callback) {
		CrewFruitCombat.decision(entity);
		// decision runs before this check, so a flag it writes is read in the same call.
		if (CrewFruitCombat.fed(entity) && entity.getPersistentData().m_128471_("CrewFruitCasting190")) callback.cancel();
	}
}
