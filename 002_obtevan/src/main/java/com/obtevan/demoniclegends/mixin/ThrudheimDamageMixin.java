/*
 * Each handler rewrites a single argument at its call site inside detonate, so the rest of
 * detonate runs unchanged. The index picks the float's position in the targeted method's
 * parameters.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.NidhoggBlast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Scales both damage calls in NidhoggBlast.detonate to 60%.
 */
@Mixin(value = NidhoggBlast.class, remap = false)
public abstract class ThrudheimDamageMixin {

    /** The detonation's LegendDamage.hit(source, attacker, target, amount). */
    @ModifyArg(method = "detonate",
            at = @At(value = "INVOKE",
                    target = "Lcom/obtevan/demoniclegends/LegendDamage;hit(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/LivingEntity;F)Z"),
            index = 3, remap = false)
    private float demoniclegends$player(float amount) {
        // Index 3 is the amount after source, attacker and target. For example, 10 becomes 6.
        return amount * 0.6f;
    }

    /** The detonation's direct LivingEntity hurt(source, amount) call. */
    @ModifyArg(method = "detonate",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            index = 1, remap = false)
    private float demoniclegends$npc(float amount) {
        // Index 1 is the amount after the DamageSource. For example, 25 becomes 15.
        return amount * 0.6f;
    }
}
