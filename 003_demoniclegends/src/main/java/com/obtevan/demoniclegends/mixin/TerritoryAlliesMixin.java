/*
 * Makes LegendDamage.ally report true early for any pair that TerritoryService.allied accepts.
 * Otherwise the original method runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.territory.TerritoryService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendDamage.class, remap = false)
public abstract class TerritoryAlliesMixin {
    @Inject(method = "ally", at = @At("HEAD"), cancellable = true)
    private static void crew(LivingEntity entity, Entity other, CallbackInfoReturnable<Boolean> done) {
        // Only a positive result cancels the call. When the pair is not territory allies, the
        // original method still decides, so it can still find them allied by its own rules.
        if (TerritoryService.allied(entity, other)) done.setReturnValue(true);
    }
}
