/*
 * Short-circuits the native attack handler in WhenEntityTakesDamageProcedure for damage sources
 * that SusanoHits19524.fist recognises, so the native handling is skipped for those hits.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.susano19524.SusanoHits19524;

import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityTakesDamageProcedure", remap = false, priority = 5000)
public abstract class SusanoNativeHaki19524Mixin {
    @Inject(method = "onEntityAttacked(Lnet/minecraftforge/event/entity/living/LivingAttackEvent;)V", at = @At("HEAD"), cancellable = true)
    private static void fist(LivingAttackEvent event, CallbackInfo info) {
        // Only this native handler is skipped. The LivingAttackEvent itself is not cancelled here,
        // so other listeners still receive it.
        if (SusanoHits19524.fist(event.getSource())) info.cancel();
    }
}
