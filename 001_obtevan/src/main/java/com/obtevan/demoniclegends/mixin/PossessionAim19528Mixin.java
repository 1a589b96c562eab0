package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.CovenantActions19528;
import com.obtevan.demoniclegends.upgrade.PossessionAim;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs at RETURN, after target has picked its own target, so a target kept by
 * CovenantActions19528.resumedTarget wins; a null leaves the original result.
 */
@Mixin(value = PossessionAim.class, remap = false)
public abstract class PossessionAim19528Mixin {
    @Inject(method = "target", at = @At("RETURN"), cancellable = true)
    private static void legends$resume(ServerPlayer player, Entity traceEntity,
            CallbackInfoReturnable<LivingEntity> info) {
        LivingEntity preserved = CovenantActions19528.resumedTarget(player);
        if (preserved != null) info.setReturnValue(preserved);
    }
}
