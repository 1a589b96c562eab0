/*
 * Intercepts the static de method that takes an entity and a flag, for server-side entities with a
 * positive Covenant rank. With the flag true, CombatFixes.suppress runs and the original method
 * still executes; with it false, the original call is cancelled.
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

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.o.de", remap = false)
public abstract class VoidCenturyInfusionMixin {
    @Inject(method = "a(Lnet/minecraft/world/entity/LivingEntity;Z)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$actualHit(LivingEntity entity, boolean skipDamage, CallbackInfo ci) {
        if (!entity.m_9236_().f_46443_ && Covenant.rank(entity) > 0) {
            // Only the true branch lets the original body run after suppress.
            if (skipDamage) {
                CombatFixes.suppress(entity);
            } else {
                ci.cancel();
            }
        }
    }
}
