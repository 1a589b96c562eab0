package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.fenrir.FenrirController;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * This hook never cancels. Fenrir state is cleared and then the morph stop still runs as usual.
 */
@Mixin(value = PlayerMorphs.class, remap = false)
public abstract class FenrirOtherFormMixin {
    @Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;ZZ)V", at = @At("HEAD"))
    private static void stop(ServerPlayer player, boolean sync, boolean clear, CallbackInfo info) {
        // Clears only when there is a Fenrir state or a form above 0.
        if (FenrirController.state(player) != null || FenrirController.form(player) > 0)
            FenrirController.clear(player);
    }
}
