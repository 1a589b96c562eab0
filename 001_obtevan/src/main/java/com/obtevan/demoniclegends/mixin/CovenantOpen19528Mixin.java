/*
 * Replaces GrantCovenant.open outright: the hook always sets the return value at the head, so the
 * original body never runs and CovenantActions19528 gives the only answer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.covenants.GrantCovenant;
import com.obtevan.demoniclegends.update19528.CovenantActions19528;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 19528. Whether a player may take a covenant is decided by {@link CovenantActions19528#open}
 * alone.
 */
@Mixin(value = GrantCovenant.class, remap = false)
public abstract class CovenantOpen19528Mixin {
	@Inject(method = "open", at = @At("HEAD"), cancellable = true, remap = false)
	private static void open(ServerPlayer player, CallbackInfoReturnable<Boolean> info) {
		// No condition guards this line, so every call, for every player, takes
		// CovenantActions19528's result.
		info.setReturnValue(CovenantActions19528.open(player));
	}
}
