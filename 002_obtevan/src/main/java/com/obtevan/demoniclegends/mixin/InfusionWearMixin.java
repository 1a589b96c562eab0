/*
 * Makes the haoshoku-wear check return true for a living entity that has the INFUSION effect,
 * unless SeaWeakness.blocked applies; in every other case the original check decides.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicCanUseHaoshokuHakiWearProcedure", remap = false)
public abstract class InfusionWearMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void infusion(Entity entity, CallbackInfoReturnable<Boolean> info) {
        // A blocked entity with INFUSION is not forced to false; it just falls back to the
        // original result.
        if (entity instanceof LivingEntity living && living.m_21023_(StandaloneEffects.INFUSION.get()) && !SeaWeakness.blocked(entity)) {
            info.setReturnValue(true);
        }
    }
}
