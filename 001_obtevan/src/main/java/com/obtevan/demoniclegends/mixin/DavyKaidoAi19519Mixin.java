/*
 * Replaces a mod's AI procedure for DavyJonesEntity19518 instances. DavyBridge19519.kaidoTick runs
 * with the same world and entity, and the original is skipped. Every other entity runs the
 * original.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.davy19519.DavyBridge19519;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 3500 orders this hook against other mixins on the same procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.AIKaidouProcedure", remap = false, priority = 3500)
public abstract class DavyKaidoAi19519Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 1)
	private static void davyKaido19519(LevelAccessor world, Entity entity, CallbackInfo callback) {
		if (entity instanceof DavyJonesEntity19518) {
			DavyBridge19519.kaidoTick(world, entity);
			callback.cancel();
		}
	}
}
