/*
 * Runs at the tail of HumanoidModel's m_6973_. By then the native code has positioned the parts,
 * so SkinPoses19528.apply can adjust or override them.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.client.SkinPoses19528;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public abstract class SkinPoses19528Mixin {

    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void skin(LivingEntity entity, float ws, float wa, float bob, float yaw, float pitch, CallbackInfo info) {
        // Of the five floats, only the third (bob) is passed on; the other four, such as yaw and
        // pitch, are ignored here.
        SkinPoses19528.apply((HumanoidModel<?>) (Object) this, entity, bob);
    }
}
