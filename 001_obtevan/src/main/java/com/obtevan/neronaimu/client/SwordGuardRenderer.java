package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ImuEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the sword guard model, each bone posed by Imu's "sword_guard" clip at the guard time. */
public final class SwordGuardRenderer {
    private static final ResourceLocation TEX = new ResourceLocation("neronaimu", "textures/entity/sword_guard.png");
    private ImuGeometry geometry;

    public void render(ImuEntity entity, float partial, Matrix4f world, ImuMotion motion, MultiBufferSource buffers, int light) {
        // Loaded on first use, so the model is read only once resources are available.
        if (geometry == null) geometry = MorningStarHeldRenderer.load("sword_guard");
        float t = entity.guardTime(partial);
        float[] pose = new float[9];
        List<Matrix4f> joints = new ArrayList<>();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEX));
        for (ImuGeometry.Bone bone : geometry.bones) {
            motion.sample("sword_guard", bone.name(), t, pose);
            // Same order as the body rig: pivot, Z, Y, X, scale, back from the pivot.
            Matrix4f joint = new Matrix4f(bone.parent() < 0 ? world : joints.get(bone.parent()))
                    .translate(bone.x() + pose[3], bone.y() + pose[4], bone.z() + pose[5])
                    .rotateZ((float) Math.toRadians(pose[2])).rotateY((float) Math.toRadians(pose[1]))
                    .rotateX((float) Math.toRadians(pose[0])).scale(pose[6], pose[7], pose[8])
                    .translate(-bone.x(), -bone.y(), -bone.z());
            joints.add(joint);
            Matrix3f normals = new Matrix3f(joint).invert().transpose();
            float[] v = bone.vertices();
            // Each vertex is 8 floats: position xyz, texture uv, then normal xyz.
            for (int j = 0; j < v.length; j += 8)
                out.m_252986_(joint, v[j], v[j + 1], v[j + 2]).m_6122_(255, 255, 255, 255)
                        .m_7421_(v[j + 3], v[j + 4]).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normals, v[j + 5], v[j + 6], v[j + 7]).m_5752_();
        }
    }
}
