/*
 * After the humanoid model sets up its pose, replaces the X rotation of two model parts for
 * players. The angles come from KidBodyPose.arm in degrees and are converted to radians.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.kid.KidBodyPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public abstract class KidPlayerPoseMixin {
    /**
     * The hook is injected at TAIL, so these values are written after the model's own animation
     * code and that code cannot overwrite them.
     */
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void kidPose(LivingEntity entity, float walk, float amount, float age,
                         float yaw, float pitch, CallbackInfo ci) {
        // Non-player entities that use this model keep their normal pose.
        if (!(entity instanceof Player)) return;
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        float right = KidBodyPose.arm(entity, false);
        float left = KidBodyPose.arm(entity, true);
        // A non-finite angle such as NaN leaves that part as the model set it. Each side is
        // checked on its own, so one arm can be overridden while the other is not.
        if (Float.isFinite(right)) model.f_102811_.f_104203_ = (float) Math.toRadians(right);
        if (Float.isFinite(left)) model.f_102812_.f_104203_ = (float) Math.toRadians(left);
    }
}
