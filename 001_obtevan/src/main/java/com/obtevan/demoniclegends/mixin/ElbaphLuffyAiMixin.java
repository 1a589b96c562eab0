/*
 * Replaces the mod's Luffy AI procedure for ElbaphLuffyEntity instances. StandaloneGears.tick runs
 * on the entity first, then its own boostNativeHaki. Other entities keep the original AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 1900)
public abstract class ElbaphLuffyAiMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$luffyAi(LevelAccessor world, Entity entity, CallbackInfo callback) {
		if (entity instanceof ElbaphLuffyEntity luffy) {
			// The gear tick and the haki boost run only when world.m_5776_() is false.
			if (!world.m_5776_()) {
				StandaloneGears.tick(luffy);
				luffy.boostNativeHaki();
			}
			// The original AI is cancelled for every ElbaphLuffyEntity, including calls where the
			// m_5776_ check skipped the work above.
			callback.cancel();
		}
	}
}
