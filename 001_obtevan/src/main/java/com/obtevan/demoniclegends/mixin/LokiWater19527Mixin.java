/*
 * Runs LokiWater19527.follow with the same player and legend at the start of every
 * LokiStyle.follow call, without cancelling it, so both the water logic and the normal follow body
 * run each time.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19527.LokiWater19527;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LokiStyle.class, remap = false)
public abstract class LokiWater19527Mixin {
    @Inject(method = "follow(Lnet/minecraft/server/level/ServerPlayer;Lcom/obtevan/demoniclegends/LegendEntity;)V", at = @At("HEAD"))
    private static void water(ServerPlayer player, LegendEntity legend, CallbackInfo info) {
        LokiWater19527.follow(player, legend);
    }
}
