/*
 * Passes each call of the setup-animations procedure to ImuPlayerAnimations.animate, with the same
 * player, animation name and looping flag, before the procedure runs. The injection is not
 * cancellable, so the original animation setup always continues.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.ImuPlayerAnimations;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure", remap = false
)
public abstract class FruitPlayerAnimationMixin {
   @Inject(method = "execute", at = @At("HEAD"), remap = false)
   private static void playerAnimation(Player player, String name, boolean looping, CallbackInfo call) {
      ImuPlayerAnimations.animate(player, name, looping);
   }
}
