package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.client.FenrirClient;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards every SetupAnimationsProcedure call to FenrirClient.nativeAnimation with the same
 * player, name and flag. The hook is not cancellable, so the original animation setup still runs
 * after it on each call.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.SetupAnimationsProcedure", remap = false)
public abstract class FenrirAnimationMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/player/Player;Ljava/lang/String;Z)V", at = @At("HEAD"))
    private static void animation(Player player, String name, boolean first, CallbackInfo info) {
        FenrirClient.nativeAnimation(player, name, first);
    }
}
