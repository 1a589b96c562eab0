/*
 * Runs at the head of PlayerMorphs.stop, so any Mars state owned by the player is stopped before
 * the morph's own stop logic, whatever the finish and packets flags are.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.elders.MarsController;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops any Mars state owned by the player when a morph is stopped. */
@Mixin(value = PlayerMorphs.class, remap = false)
public abstract class MarsFormCleanupMixin {
    @Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;ZZ)V", at = @At("HEAD"))
    private static void stop(ServerPlayer player, boolean finish, boolean packets, CallbackInfo ci) {
        // This is called unconditionally and nothing is cancelled, so the original stop always
        // continues afterwards.
        MarsController.stopOwner(player);
    }
}
