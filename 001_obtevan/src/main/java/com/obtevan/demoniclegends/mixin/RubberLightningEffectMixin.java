/*
 * Cancels Effect11Procedure.execute at its head when RubberLightning.rubber accepts the target, so
 * no part of that procedure runs for it. The acting entity and the world play no part in the
 * decision.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.RubberLightning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Rubber targets skip the lightning side-effect branch
@Mixin(targets = "net.mcreator.minepiece.procedures.Effect11Procedure",
        priority = 2200, remap = false)
public abstract class RubberLightningEffectMixin {
    // A null target is left to the original procedure
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private static void legends$rubber(LevelAccessor world, Entity entity, Entity target, CallbackInfo info) {
        // The null test comes first, so rubber is only ever called with a non-null target.
        // Cancelling at HEAD turns the whole call into a no-op for a rubber target.
        if (target != null && RubberLightning.rubber(target)) info.cancel();
    }
}
