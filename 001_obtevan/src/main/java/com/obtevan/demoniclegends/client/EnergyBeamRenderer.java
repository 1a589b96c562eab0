/*
 * Draws an EnergyBeam as two nested, open-ended octagonal tubes that run from the entity's
 * position to its visible endpoint, tinted by the beam's style. The tube is built from a forward
 * vector along the beam and two perpendicular vectors spanning its cross-section, and each side is
 * emitted as a quad using the orb renderer's texture. m_5478_ and m_7392_ route the engine's
 * texture and render calls into the public methods.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.EnergyBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class EnergyBeamRenderer extends EntityRenderer<EnergyBeam> {
    public EnergyBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public ResourceLocation getTextureLocation(EnergyBeam entity) {
        return EnergyOrbRenderer.TEX;
    }

    public void render(EnergyBeam entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        // The endpoint is made relative to the entity's position because the pose already sits at
        // the entity, so the vertices are offsets from it.
        Vec3 end = entity.visibleEndpoint(partialTicks).m_82546_(entity.m_20182_());
        Vec3 forward = end.m_82541_();
        // Crossing with world up breaks down when the beam is almost vertical, so any forward with
        // an absolute y of 0.9 or more is crossed with the X axis instead.
        Vec3 right = forward.m_82537_(Math.abs(forward.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).m_82541_();
        Vec3 up = forward.m_82537_(right);
        // Styles 1, 2 and 3 pick their own RGB triple, and every other style value falls to the
        // last one.
        int[] color = entity.style() == 1
                ? new int[]{255, 232, 45}
                : entity.style() == 2 ? new int[]{255, 87, 12} : entity.style() == 3
                ? new int[]{140, 225, 255}
                : new int[]{100, 190, 255};
        VertexConsumer layer = buffers.m_6299_(RenderType.m_110473_(EnergyOrbRenderer.TEX));
        Matrix4f pose4 = pose.m_85850_().m_252922_();
        int sides = 8;
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 is the inner core at 0.45 of visualRadius and alpha 240. Pass 1 is a wider,
            // fainter shell at full radius and alpha 90.
            double r = entity.visualRadius() * (pass == 0 ? 0.45 : 1.0);
            for (int side = 0; side < sides; side++) {
                // The angle PI * side / (sides / 2) walks a full circle in eight 45-degree steps.
                // For example, side 2 gives PI/2, so a lies at up * r. b is the next corner, and
                // each quad joins that edge at the start to the same edge shifted by end.
                Vec3 a = right.m_82490_(Math.cos(Math.PI * side / (sides / 2.0)) * r).m_82549_(up.m_82490_(Math.sin(Math.PI * side / (sides / 2.0)) * r));
                Vec3 b = right.m_82490_(Math.cos(Math.PI * (side + 1) / (sides / 2.0)) * r).m_82549_(up.m_82490_(Math.sin(Math.PI * (side + 1) / (sides / 2.0)) * r));
                for (Vec3 vertex : new Vec3[]{a, b, b.m_82549_(end), a.m_82549_(end)}) {
                    layer.m_252986_(pose4, (float) vertex.f_82479_, (float) vertex.f_82480_, (float) vertex.f_82481_)
                            .m_6122_(color[0], color[1], color[2], pass == 0 ? 240 : 90)
                            .m_7421_(0.5F, 0.5F)
                            .m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(15728880)
                            .m_5601_(0, 1, 0)
                            .m_5752_();
                }
            }
        }
        // This calls the base EntityRenderer's m_7392_, not the override below, so there is no
        // recursion.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(EnergyBeam entity) {
        return getTextureLocation(entity);
    }

    @Override
    public void m_7392_(EnergyBeam entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        render(entity, entityYaw, partialTicks, pose, buffers, light);
    }
}
