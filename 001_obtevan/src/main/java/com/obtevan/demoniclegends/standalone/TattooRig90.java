/*
 * Draws a tattoo strip on a mob's left arm. It takes the tier from TattooClient90 and places the
 * strip using the arm bone's six-float box in ModelGeometry. It then multiplies the pose-stack
 * matrix by that bone's pose matrix and hands the quad to TattooClient90.upright with the tier's
 * texture.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.update19831.client.TattooClient90;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Mob;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class TattooRig90 {
    private TattooRig90() {}

    /** Draws the tattoo strip on the left arm. */
    public static void render(Mob mob, ModelGeometry rig, ModelPose pose, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        int tier = TattooClient90.tier(mob);
        // Tier 0 means no tattoo, and a true m_20145_ also skips drawing.
        if (tier == 0 || mob.m_20145_()) return;
        int arm = rig.boneIndex("left_arm");
        // A negative index means the rig has no left_arm bone.
        if (arm < 0) return;

        // Draw the tattoo from the left-arm box (six floats per bone).
        int off = arm * 6;
        // The box is read as min x, y, z followed by max x, y, z. The strip sits 0.015 beyond the
        // max x face.
        float x = rig.bounds[off + 3] + 0.015F;
        float maxY = rig.bounds[off + 4];
        float minZ = rig.bounds[off + 2];
        // The strip covers 80% of the box depth and starts 10% of that length past min z. A depth
        // of 0.5 gives length 0.4, starting 0.04 in. Boxes with no depth draw nothing.
        float length = (rig.bounds[off + 5] - minZ) * 0.80F;
        if (length <= 0.0F) return;
        // y sits 32% of the box height below the top.
        float y = maxY - (maxY - rig.bounds[off + 1]) * 0.32F;
        float z = minZ + length * 0.10F;

        Matrix4f combined = new Matrix4f(poseStack.m_85850_().m_252922_()).mul(pose.matrices[arm]);
        // The inverse transpose keeps normals correct under the combined transform.
        Matrix3f normal = new Matrix3f(combined).invert().transpose();
        VertexConsumer sheet = buffer.m_6299_(RenderType.m_110458_(TattooClient90.texture(tier)));
        TattooClient90.upright(sheet, combined, normal, x, y, z, length, packedLight);
    }
}
