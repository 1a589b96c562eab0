/*
 * After HornedWarrior.apply returns, a server player for which ImuMovement.nativeBody holds gets
 * ImuMovement.normalize, so normalize has the last word on that player after apply's changes; the
 * tribal flag plays no part.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.ImuMovement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HornedWarrior.class, remap = false)
public abstract class ImuHornedMovementMixin {

    @Inject(method = "apply", at = @At("RETURN"), remap = false)
    private static void nativeSpeed(LivingEntity entity, boolean tribal, CallbackInfo info) {
        if (entity instanceof ServerPlayer player && ImuMovement.nativeBody(player)) ImuMovement.normalize(player);
    }
}
