/*
 * Gives ToonCombat first say over JoyboyCombat. When ToonCombat.control returns true, the combat
 * tick is skipped and move starts are blocked, except for the skill numbers exempted below.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.joyboy.ToonCombat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JoyboyCombat.class, remap = false)
public abstract class JoyboyToonMixin {
    @Inject(method = "tick(Lcom/obtevan/demoniclegends/joyboy/JoyboyEntity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$toon(JoyboyEntity joyboy, CallbackInfo ci) {
        if (ToonCombat.control(joyboy)) ci.cancel();
    }

    @Inject(method = "start(Lcom/obtevan/demoniclegends/joyboy/JoyboyEntity;I)V", at = @At("HEAD"), cancellable = true)
    private static void newera$betweenNativeMoves(JoyboyEntity joyboy, int skill, CallbackInfo ci) {
        // This hook never blocks skill numbers 25 and 31. Because && stops at the first false,
        // control is not even called for them.
        if (skill != 25 && skill != 31 && ToonCombat.control(joyboy)) ci.cancel();
    }
}
