/*
 * Gates the two flight procedures: each execute call first asks Flight112.permit about the entity
 * and is cancelled entirely when permission is refused, so flight logic runs only for permitted
 * entities.
 */
package com.obtevan.demoniclegends.mixin.update19852;

import com.obtevan.demoniclegends.update19852.Flight112;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.FlyActiveProcedure", "net.mcreator.minepiece.procedures.AIFlyActiveProcedure"}, remap = false)
/**
 * Maintenance Anchor: Stops original flight procedures unless Flight112 permits the entity.
 *
 * Finite target list:
 * - FlyActiveProcedure#execute(LevelAccessor,Entity)
 * - AIFlyActiveProcedure#execute(LevelAccessor,Entity)
 */
public abstract class Flight112Mixin {
	// Both targets take (LevelAccessor, Entity), which lets this one static handler inject into
	// each of them.
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void finite(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (!Flight112.permit(entity))
			ci.cancel();
	}
}
