/*
 * Forces the Haoshoku wear permission check to succeed for living entities that carry the INFUSION
 * effect, unless SeaWeakness.blocked rules them out. In every other case the original check
 * decides.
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

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$infusion(Entity source, CallbackInfoReturnable<Boolean> cir) {
        // All three must hold: the source is a LivingEntity, m_21023_ reports the INFUSION effect
        // on it, and SeaWeakness.blocked returns false.
        if (source instanceof LivingEntity livingSource
                && livingSource.m_21023_(StandaloneEffects.INFUSION.get())
                && !SeaWeakness.blocked(source)) {
            // Setting a return value on a cancellable CallbackInfoReturnable ends the target at
            // once with true, so the original check never runs for this entity.
            cir.setReturnValue(true);
        }
    }
}
