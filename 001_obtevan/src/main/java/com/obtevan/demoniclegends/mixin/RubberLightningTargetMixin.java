/*
 * Makes LogicAttackProcedure.execute answer false without running its body whenever
 * RubberLightning.immune holds. Otherwise the procedure computes its own boolean.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.RubberLightning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicAttackProcedure",
        priority = 2200, remap = false)
public abstract class RubberLightningTargetMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void legends$rubber(LevelAccessor world, Entity entity, Entity target, CallbackInfoReturnable<Boolean> info) {
        // The arguments go to immune with the target first and the procedure's second argument
        // second. There is no null check, so immune receives whatever target the procedure got,
        // and setting the return value on this cancellable injector also cancels the call.
        if (RubberLightning.immune(target, entity)) info.setReturnValue(false);
    }
}
