/*
 * Hands the PlayerModel, entity and age in ticks to LokiSkinPose19527.apply after the rest of
 * m_6973_ has run, so apply sees, and can override, whatever that method set on the model.
 * Priority 500 orders it among other hooks on the same method.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.client.LokiSkinPose19527;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerModel.class, remap = false, priority = 500)
public abstract class LokiSkinPose19527Mixin {
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float headYaw, float headPitch, CallbackInfo info) {
        LokiSkinPose19527.apply((PlayerModel) (Object) this, entity, ageInTicks);
    }
}
