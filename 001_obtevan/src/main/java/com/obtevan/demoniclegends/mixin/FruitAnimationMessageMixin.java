/*
 * Forwards each animation message the other mod builds from a name, an id and a state to
 * PlayerFormAnimations.serverAnimation.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.PlayerFormAnimations;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure$MinepieceModAnimationMessage", remap = false)
public abstract class FruitAnimationMessageMixin {
	/**
	 * Injecting at TAIL runs the hook after the constructor body finishes, and it passes on the
	 * same three constructor arguments unchanged.
	 */
	@Inject(method = "<init>(Ljava/lang/String;IZ)V", at = @At("TAIL"), remap = false) private void playerAnimation(String animation, int id, boolean state, CallbackInfo ci) {
		PlayerFormAnimations.serverAnimation(animation, id, state);
	}
}
