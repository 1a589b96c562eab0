/*
 * Replaces the native CalculateAttack and WeakAttack procedures for a server player with an active
 * Susano. ShanksSusano19522.playerSwing runs in their place, and the native attack is cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.CalculateAttackProcedure",
        "net.mcreator.minepiece.procedures.WeakAttackProcedure"}, remap = false, priority = 5000)
public abstract class SusanoPlayerMelee19523Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void skeleton(LevelAccessor level, Entity entity, CallbackInfo info) {
        // The ServerPlayer check leaves client-side players, mobs and other entities on the native
        // attack, as well as players without an active Susano.
        if (entity instanceof ServerPlayer player && ShanksSusano19522.active(player)) {
            ShanksSusano19522.playerSwing(player);
            info.cancel();
        }
    }
}
