/*
 * Makes Dragon humans always return false from the logia-avoid check, so that check never reports
 * an avoid for them. For any other owner, the original procedure decides.
 */
package com.obtevan.demoniclegends.mixin.update19831;

import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicLogiaAvoidProcedure", remap = false, priority = 8000)
public abstract class DragonExposure90Mixin {
    /**
     * The boolean result comes from the target's Z return type.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void vulnerable(LevelAccessor level, DamageSource source, Entity owner, Entity self, CallbackInfoReturnable<Boolean> callback) {
        // The first Entity parameter is the one tested. Setting a return value on a cancellable
        // CallbackInfoReturnable also cancels, so the original body is skipped only in the Dragon
        // case.
        if (owner instanceof NativeHumans.Dragon) {
            callback.setReturnValue(false);
        }
    }
}
