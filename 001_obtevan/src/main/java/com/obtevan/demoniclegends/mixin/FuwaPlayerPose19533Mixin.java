/*
 * Adds a pose pass after HumanoidModel finishes m_6973_, so FuwaClient19533.pose can adjust the
 * model parts after that method has set them up for the entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.client.FuwaClient19533;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false, priority = 1500)
public abstract class FuwaPlayerPose19533Mixin {
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"), remap = false)
    private void pose(LivingEntity entity, float walk, float walkAmount, float age, float yaw, float pitch, CallbackInfo call) {
        // The double cast through Object is valid because the mixin body runs inside
        // HumanoidModel. The third argument is age minus the entity's f_19797_ value.
        FuwaClient19533.pose((HumanoidModel<?>) (Object) this, entity, age - entity.f_19797_);
    }
}
