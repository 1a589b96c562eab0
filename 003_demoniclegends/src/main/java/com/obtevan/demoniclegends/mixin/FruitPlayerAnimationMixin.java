/*
 * Passes the player, the animation name and the client-side flag from the animation setup
 * procedure to ImuPlayerAnimations.animate. It never cancels, so the original setup still runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.ImuPlayerAnimations;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure", remap = false)
public abstract class FruitPlayerAnimationMixin {
	private static void playerAnimation(Player player, String animation, boolean clientSide, CallbackInfo ci) {
		ImuPlayerAnimations.animate(player, animation, clientSide);
	}
}
