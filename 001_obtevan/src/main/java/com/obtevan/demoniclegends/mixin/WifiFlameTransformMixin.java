/*
 * Stops FlameAbility.activate for a sealed player by returning false before its body runs.
 * Unsealed players activate as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.FlameAbility", remap = false, priority = 10000)
public abstract class WifiFlameTransformMixin {
    @Inject(method = "activate(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
    private static void flame(ServerPlayer player, CallbackInfoReturnable<Boolean> cancel) {
        // The seal is checked on each call, so activation works again as soon as locked turns
        // false.
        if (TransformationSeal.locked(player)) cancel.setReturnValue(false);
    }
}
