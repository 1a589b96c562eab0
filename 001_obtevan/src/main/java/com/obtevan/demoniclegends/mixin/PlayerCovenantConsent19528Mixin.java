/*
 * Possession.begin first asks CovenantActions19528.permitPossess with the player and the offered
 * entity. A refusal makes begin return false without running, while permission leaves the decision
 * to the original begin.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.CovenantActions19528;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Refuses a possession when CovenantActions19528 does not permit it. */
@Mixin(value = Possession.class, remap = false)
public abstract class PlayerCovenantConsent19528Mixin {
    @Inject(method = "begin(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void invite(ServerPlayer player, LivingEntity offered,
                               CallbackInfoReturnable<Boolean> ci) {
        // Only a refusal sets a value; this hook has no path that forces true.
        if (!CovenantActions19528.permitPossess(player, offered))
            ci.setReturnValue(false);
    }
}
