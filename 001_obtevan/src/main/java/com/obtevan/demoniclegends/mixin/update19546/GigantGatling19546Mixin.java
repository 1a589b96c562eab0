/*
 * Swaps the base Gomu Gomu gatling for GearThirdGatlingProcedure when StandaloneGears.five holds
 * for the living entity, so the call passes through GiantArmSize19546Mixin's hooks; other entities
 * get the normal gatling.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.mcreator.minepiece.procedures.GearThirdGatlingProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.GomuGomuGatlingProcedure", remap = false, priority = 2500)
public abstract class GigantGatling19546Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void giant(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Non-living entities, and living ones without gear five, fall through to the base
        // procedure untouched.
        if (!(entity instanceof LivingEntity living) || !StandaloneGears.five(living)) return;
        // Runs with the same world and entity, then cancels so the base gatling does not run as
        // well.
        GearThirdGatlingProcedure.execute(world, entity);
        ci.cancel();
    }
}
