/*
 * Runs at the head of one target hit method. For a ranked entity on a level without f_46443_ set,
 * it cancels the method, first calling CombatFixes.suppress when the boolean argument is true.
 */
package com.obtevan.demoniclegends.compat.regen;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.standalone.Covenant;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Void Century's hit handling for entities that hold a {@link Covenant} rank,
 * optionally suppressing the hit through {@link CombatFixes}.
 */
@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.o.de", remap = false)
public abstract class VoidCenturyInfusionMixin {
    @Inject(method = "a(Lnet/minecraft/world/entity/LivingEntity;Z)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$actualHit(LivingEntity entity, boolean suppress, CallbackInfo ci) {
        if (entity.m_9236_().f_46443_ || Covenant.rank(entity) <= 0) return;

        // CombatFixes.suppress runs before the cancel, so it still takes effect even though the
        // target body is skipped.
        if (suppress) {
            CombatFixes.suppress(entity);
        }
        ci.cancel();
    }
}
