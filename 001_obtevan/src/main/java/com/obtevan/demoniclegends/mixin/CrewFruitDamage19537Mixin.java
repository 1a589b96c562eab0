/*
 * Post-processes the float that Forge's living-damage hook returns, feeding it through
 * CrewFruitDamage19537 after all of the hook's own work is done.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crewfruit19537.CrewFruitDamage19537;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the final damage returned by Forge's living-damage hook through
 * {@link CrewFruitDamage19537#damage}, and only replaces it when the value changed.
 */
@Mixin(value = ForgeHooks.class, remap = false, priority = 500)
public abstract class CrewFruitDamage19537Mixin {
    @Inject(method = "onLivingDamage(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)F", at = @At("RETURN"), remap = false)
    private static void reduce(LivingEntity victim, DamageSource source, float amount, CallbackInfoReturnable<Float> info) {
        // Reads the hook's final amount, so any change made by damage event listeners is already
        // included.
        float reduced = CrewFruitDamage19537.damage(victim, source, info.getReturnValueF());
        // For example, a returned 10.0 that maps to 6.0 replaces the result, while a value that
        // maps to itself leaves the callback untouched.
        if (reduced != info.getReturnValueF())
            info.setReturnValue(reduced);
    }
}
