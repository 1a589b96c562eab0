/*
 * At the head of LivingEntity.m_7301_, which takes a MobEffectInstance and returns a boolean, the
 * hook answers false for a MihawkEntity when the effect is SOVEREIGN_HAKI and skips the original.
 * Every other entity and effect goes through normally.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update1988.PrimeRyumaEntity;

import net.mcreator.minepiece.entity.MihawkEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses Sovereign Haki on Mihawk; Prime Ryuma is left alone.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class MihawkHaki19528Mixin {
    @Inject(method = "m_7301_(Lnet/minecraft/world/effect/MobEffectInstance;)Z", at = @At("HEAD"), cancellable = true)
    private void status(MobEffectInstance effect, CallbackInfoReturnable<Boolean> ci) {
        // Checked first, so a PrimeRyumaEntity is never refused here, even if its class were also
        // a MihawkEntity.
        if ((Object) this instanceof PrimeRyumaEntity) return;
        // The effect's m_19544_ result is compared by identity with the registered SOVEREIGN_HAKI
        // effect.
        if ((Object) this instanceof MihawkEntity
                && effect.m_19544_() == MinepieceModMobEffects.SOVEREIGN_HAKI.get())
            ci.setReturnValue(false);
    }
}
