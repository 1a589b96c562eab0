/*
 * An entity renderer for the guardian halo that, each frame, draws a ground ring through the
 * nested LivingRadius, then GuardianFlames, then whatever the base renderer adds. LivingRadius
 * repeats the radius formula and the vertical bob used by GuardianFlames so the ring and the
 * flames stay lined up; changing one without the other separates them. The ring is 96 segments,
 * each emitted as a flat band quad and a vertical rim quad. Every vertex shares one dark colour, a
 * single texture coordinate, full-bright light and an up normal.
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
    private static final ResourceLocation TEX = new ResourceLocation("demoniclegends", "textures/entity/blast.png");

    public GuardianHaloRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(GuardianHalo h) { return TEX; }

    @Override public void m_7392_(GuardianHalo h, float yaw, float partialTick,
                                  PoseStack p, MultiBufferSource buffers, int light) {
        LivingRadius.draw(h, p, buffers, partialTick);
        GuardianFlames.draw(h, p, buffers, partialTick);
        super.m_7392_(h, yaw, partialTick, p, buffers, light);
    }

    private static final class LivingRadius {
        static void draw(GuardianHalo h, PoseStack p,
                         MultiBufferSource buffers, float partialTick) {
            // Must match the radius in GuardianFlames: 1.5 with no owner, otherwise 0.75 times the
            // owner's width with a minimum of 1.2.
            float radius = h.owner() == null ? 1.5F
                    : Math.max(1.2F, h.owner().m_20205_() * 0.75F);
            p.m_85836_();
            // Same bob phase and amplitude as GuardianFlames, so the flames ride on the ring.
            p.m_85837_(0, Math.sin((h.f_19797_ + partialTick) * 0.07D) * 0.12D, 0);
            VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEX));
            Matrix4f m = p.m_85850_().m_252922_();
            for (int j = 0; j < 96; j++) {
                // Each segment spans PI/48 (3.75 degrees), so 96 segments close the full circle
                // from angle 0 to 2*PI.
                double a = j * Math.PI / 48, b = (j + 1) * Math.PI / 48;
                // The band runs from 86% of the radius out to the full radius; a radius of 1.5
                // gives a band from 1.29 to 1.5, 0.21 wide.
                float inner = radius * 0.86F;
                // Flat ring band, then the vertical outer rim.
                quad(out, m,
                        (float) Math.cos(a) * inner, 0,
                        (float) Math.sin(a) * inner,
                        (float) Math.cos(a) * radius, 0,
                        (float) Math.sin(a) * radius,
                        (float) Math.cos(b) * radius, 0,
                        (float) Math.sin(b) * radius,
                        (float) Math.cos(b) * inner, 0,
                        (float) Math.sin(b) * inner);
                // The rim stands on the outer edge and reaches 0.11 above and below the band.
                quad(out, m,
                        (float) Math.cos(a) * radius, -0.11F,
                        (float) Math.sin(a) * radius,
                        (float) Math.cos(b) * radius, -0.11F,
                        (float) Math.sin(b) * radius,
                        (float) Math.cos(b) * radius, 0.11F,
                        (float) Math.sin(b) * radius,
                        (float) Math.cos(a) * radius, 0.11F,
                        (float) Math.sin(a) * radius);
            }
            p.m_85849_();
        }

        static void quad(VertexConsumer out, Matrix4f m, float ax, float ay, float az,
                         float bx, float by, float bz, float cx, float cy, float cz,
                         float dx, float dy, float dz) {
            // Emits the four corners in the order given, so callers pass them around the quad's
            // perimeter.
            vertex(out, m, ax, ay, az); vertex(out, m, bx, by, bz);
            vertex(out, m, cx, cy, cz); vertex(out, m, dx, dy, dz);
        }

        static void vertex(VertexConsumer out, Matrix4f m, float x, float y, float z) {
            // Every vertex samples the texture centre (0.5, 0.5), so the ring shows one flat texel
            // tinted with the fixed colour. Light 0xF000F0 is full brightness, so the ring ignores
            // world lighting.
            out.m_252986_(m, x, y, z).m_6122_(8, 4, 13, 255).m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                    .m_5601_(0, 1, 0).m_5752_();
        }
    }
}
