/*
 * Changes the bone matrices returned by RigPose.sample for a LOKI-profile LegendEntity in avatar
 * mode. When the m_21205_ stack reports m_41619_, matrices 16 to 19 are shrunk to near-zero scale.
 * Otherwise those matrices are turned and scaled about the primary_grip socket, in the frame of
 * matrix 16.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 900)
public abstract class LokiHammerPose19528Mixin {

    @Inject(method = "sample(Lcom/obtevan/demoniclegends/LegendEntity;FZLcom/obtevan/demoniclegends/RigPose$Buffer;)[Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private static void newera$hammer(LegendEntity self, float pt, boolean slim,
                                      RigPose.Buffer buf,
                                      CallbackInfoReturnable<Matrix4f[]> ci) {
        if (self.profile() != Profile.LOKI || !self.avatar()) return;
        Matrix4f[] mats = ci.getReturnValue();
        // A null array or one with fewer than 20 entries lacks indices 16 to 19, so the pose is
        // left alone.
        if (mats == null || mats.length < 20) return;
        if (self.m_21205_().m_41619_()) {
            // Each matrix is copied before scaling, so the original object is not altered. The
            // factor 0.0001 shrinks those parts to near nothing while keeping the matrices finite
            // and invertible.
            for (int i = 16; i <= 19; i++) mats[i] = new Matrix4f(mats[i]).scale(0.0001F);
            return;
        }
        Vector3f grip = LokiHandConstraint.socket("primary_grip");
        Matrix4f rightArm = mats[16];
        // cursor = rightArm · T(grip) · Ry(90°) · S(0.74) · T(-grip) · rightArm⁻¹.
        // Left-multiplying a bone matrix by it adds a quarter turn about Y and a 0.74 scale,
        // centred on the grip point in the right arm's local frame.
        Matrix4f cursor = new Matrix4f(rightArm)
                .translate(grip)
                .rotateY((float) (Math.PI / 2))
                .scale(0.74F)
                .translate(-grip.x, -grip.y, -grip.z)
                .mul(new Matrix4f(rightArm).invert());
        // Matrix 16 is itself included. Because cursor was built from the original mats[16] before
        // the loop, overwriting mats[16] first does not change the transform applied to 17 to 19.
        for (int i = 16; i <= 19; i++) mats[i] = new Matrix4f(cursor).mul(mats[i]);
    }
}
