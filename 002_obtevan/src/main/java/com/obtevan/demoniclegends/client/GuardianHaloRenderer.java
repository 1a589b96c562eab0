/*
 * Draws a GuardianHalo as a textured ring, then the GuardianFlames tongues, then the base entity
 * render. The ring is a flat band from 0.86 × radius to radius, plus a short vertical wall at the
 * outer edge. Ring and flames use the same radius rule and the same vertical bob, so they stay
 * lined up.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.GuardianHalo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class GuardianHaloRenderer extends EntityRenderer<GuardianHalo> {
    /**
     * Returned as the entity texture and also used for the ring's render type.
     */
    private static final ResourceLocation TEX = new ResourceLocation("demoniclegends",
            "textures/entity/blast.png");

    public GuardianHaloRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(final GuardianHalo halo) {
        return TEX;
    }

    @Override
    public void m_7392_(final GuardianHalo halo, final float yaw, final float partial,
            final PoseStack poses, final MultiBufferSource buffers, final int light) {
        // The ring is drawn before the flames, and the base render runs after both.
        LivingRadius.draw(halo, poses, buffers, partial);
        GuardianFlames.draw(halo, poses, buffers, partial);
        super.m_7392_(halo, yaw, partial, poses, buffers, light);
    }

    private static final class LivingRadius {
        static void draw(final GuardianHalo halo, final PoseStack poses, final MultiBufferSource buffers,
                final float partial) {
            final float radius = halo.owner() == null ? 1.5F
                    : Math.max(1.2F, halo.owner().m_20205_() * 0.75F);
            poses.m_85836_();
            poses.m_85837_(0, Math.sin((halo.f_19797_ + partial) * 0.07) * 0.12, 0);
            final VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEX));
            final Matrix4f matrix = poses.m_85850_().m_252922_();
            // Uses 96 segments of π/48 each, which together cover 2π. Each segment adds a flat
            // quad of the band at y = 0 and an outer-wall quad from y = -0.11 to 0.11.
            for (int j = 0; j < 96; j++) {
                final double a1 = j * Math.PI / 48.0;
                final double a2 = (j + 1) * Math.PI / 48.0;
                final float r1 = radius * 0.86F;
                final float r2 = radius;
                addVertex(out, matrix, (float) Math.cos(a1) * r1, 0,
                        (float) Math.sin(a1) * r1);
                addVertex(out, matrix, (float) Math.cos(a1) * r2, 0,
                        (float) Math.sin(a1) * r2);
                addVertex(out, matrix, (float) Math.cos(a2) * r2, 0,
                        (float) Math.sin(a2) * r2);
                addVertex(out, matrix, (float) Math.cos(a2) * r1, 0,
                        (float) Math.sin(a2) * r1);
                addVertex(out, matrix, (float) Math.cos(a1) * r2, -0.11F,
                        (float) Math.sin(a1) * r2);
                addVertex(out, matrix, (float) Math.cos(a2) * r2, -0.11F,
                        (float) Math.sin(a2) * r2);
                addVertex(out, matrix, (float) Math.cos(a2) * r2, 0.11F,
                        (float) Math.sin(a2) * r2);
                addVertex(out, matrix, (float) Math.cos(a1) * r2, 0.11F,
                        (float) Math.sin(a1) * r2);
            }
            poses.m_85849_();
        }

        /**
         * Every vertex uses the same colour, the texture centre (0.5, 0.5), no overlay, the packed
         * full-bright light value 15728880 and an upward normal.
         */
        static void addVertex(final VertexConsumer out, final Matrix4f matrix,
                final float x, final float y, final float z) {
            out.m_252986_(matrix, x, y, z).m_6122_(8, 4, 13, 255)
                    .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        }
    }
}
