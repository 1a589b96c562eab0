/*
 * Wraps the bind call inside Scramble's tick so every ScrambleHead is bound exactly as before and
 * then passed, with its caster, to CerberusPerformance19522.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.cerberus.ScrambleHead;
import com.obtevan.demoniclegends.update19522.CerberusPerformance19522;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.obtevan.demoniclegends.cerberus.Scramble", remap = false)
public abstract class CerberusHead19522Mixin {
    // The head carries its caster's id before it joins the level, so its join is budgeted per caster.
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lcom/obtevan/demoniclegends/cerberus/ScrambleHead;bind(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/Vec3;)V"), require = 1)
    private static void newEra$bind(ScrambleHead head, LivingEntity caster, LivingEntity target, Vec3 start) {
        // The original bind runs first, so the head already holds its caster, target and start
        // point by the time CerberusPerformance19522 receives it.
        head.bind(caster, target, start);
        CerberusPerformance19522.bind(head, caster);
    }
}
