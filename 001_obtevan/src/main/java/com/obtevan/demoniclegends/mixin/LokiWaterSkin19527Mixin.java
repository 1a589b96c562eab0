/*
 * Makes LokiSkinRule.enabled return false, skipping its own check, for any player for whom
 * LokiWater19527.escaping is true; otherwise the original method decides. The skin impact aim then
 * falls back to its default ground point.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.LokiWater19527;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LokiSkinRule.class, remap = false)
public abstract class LokiWaterSkin19527Mixin {
    @Inject(method = "enabled(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
    private static void dragon(ServerPlayer player, CallbackInfoReturnable<Boolean> info) {
        if (LokiWater19527.escaping(player)) info.setReturnValue(false);
    }
}
