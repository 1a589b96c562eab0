package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornBreakable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For a thorned target, ThornBreakable decides whether the attack logic lets
 * the hit through; the original procedure is skipped in that case.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.LogicAttackProcedure", remap = false, priority = 2200)
public abstract class ThornAttackLogicMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void demoniclegends$thorns(LevelAccessor world, Entity attacker, Entity target,
                                              CallbackInfoReturnable<Boolean> cir) {
        // For targets that are not thorned, nothing is returned here and the original procedure
        // decides.
        if (ThornBreakable.thorn(target)) {
            // Setting the return value cancels the original procedure, whether the result is true
            // or false.
            cir.setReturnValue(ThornBreakable.allowed(world, attacker, target));
        }
    }
}
