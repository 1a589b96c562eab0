/*
 * Forwards the animation name, type and flag from the animation message to
 * PlayerFormAnimations.serverAnimation. The hook never cancels, so the message's own handling
 * still goes ahead.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.PlayerFormAnimations;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards the animation message's contents to {@link PlayerFormAnimations}.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure$MinepieceModAnimationMessage", remap = false)
public abstract class FruitAnimationMessageMixin {

	private void playerAnimation(String animation, int animType, boolean value, CallbackInfo ci) {
		PlayerFormAnimations.serverAnimation(animation, animType, value);
	}
}
