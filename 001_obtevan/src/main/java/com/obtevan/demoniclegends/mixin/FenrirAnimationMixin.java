/*
 * Passes each animation request from the mod's setup-animations procedure to
 * FenrirClient.nativeAnimation before the procedure runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.client.FenrirClient;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure", remap = false)
public abstract class FenrirAnimationMixin {
	/**
	 * Not cancellable, so after FenrirClient has seen the player, animation name and looping flag,
	 * the original procedure always runs too.
	 */
	@Inject(method = "execute(Lnet/minecraft/world/entity/player/Player;Ljava/lang/String;Z)V", at = @At("HEAD"))
	private static void animation(Player player, String animation, boolean looping, CallbackInfo info) {
		FenrirClient.nativeAnimation(player, animation, looping);
	}
}
