/*
 * Takes over LokiStyle.choose for ids 618 and 604, passing them to HakStyles19525.choose instead.
 * Every other id reaches LokiStyle unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.hak19525.HakStyles19525;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LokiStyle.class, remap = false)
public abstract class HakToken19525Mixin {
	@Inject(method = "choose(Lnet/minecraft/server/level/ServerPlayer;I)V", at = @At("HEAD"), cancellable = true)
	private static void choose(ServerPlayer player, int id, CallbackInfo callback) {
		// Cancelling right after HakStyles19525.choose means these two ids never reach LokiStyle's
		// own body.
		if (id == 618 || id == 604) {
			HakStyles19525.choose(player, id);
			callback.cancel();
		}
	}
}
