/*
 * Post-processes Forge's living-damage hook. After onLivingDamage computes its amount, the value
 * is adjusted by FormState127.damage, unless FormState127.source resolves the cause to the target
 * itself. The result is then passed through NikaVitals135.incoming, whose output becomes the final
 * damage.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19871.NikaVitals135;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooks.class, remap = false, priority = 100)
public abstract class Damage127Mixin {
    @Inject(method = "onLivingDamage(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)F", at = @At("RETURN"), cancellable = true)
    private static void forms(LivingEntity target, DamageSource cause, float amount, CallbackInfoReturnable<Float> callback) {
        // Returns early when the level's f_46443_ flag is set, leaving Forge's value unchanged.
        if (target.m_9236_().f_46443_) return;
        float damage = callback.getReturnValueF();
        // Self-inflicted damage skips the form adjustment. For example, 10 damage whose source is
        // the target stays 10 before the vitals step.
        if (FormState127.source(cause) != target) damage = FormState127.damage(cause, damage);
        callback.setReturnValue(NikaVitals135.incoming(target, cause, damage));
    }
}
