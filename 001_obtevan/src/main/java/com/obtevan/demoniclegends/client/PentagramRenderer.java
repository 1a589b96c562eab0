/*
 * Draws a ConversionPentagram as its sigil texture on a horizontal square just above the entity's
 * origin, with fixed lighting and visible from above and below. The square's half-width grows to
 * the entity's radius over 18 ticks, and its alpha falls to zero over the last 20 ticks of its
 * duration, 160 by default. The static draw methods take radius and age directly, so other callers
 * can draw the same sigil. Distant sigils are moved closer and shrunk, and shouldRender returns
 * true for any frustum.
 */
package com.obtevan.demoniclegends.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRenderer;

/** Renders the conversion pentagram sigil as a flat two-sided quad. */
public final class PentagramRenderer
    extends EntityRenderer<com.obtevan.demoniclegends.ConversionPentagram> {
    public static final net.minecraft.resources.ResourceLocation SIGIL =
        new net.minecraft.resources.ResourceLocation("demoniclegends",
            "textures/entity/domi_sigil.png");

    public PentagramRenderer(
        net.minecraft.client.renderer.entity.EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0;
    }

    public boolean shouldRender(
        com.obtevan.demoniclegends.ConversionPentagram entity,
        net.minecraft.client.renderer.culling.Frustum frustum, double x, double y, double z) {
        return true;
    }

    public net.minecraft.resources.ResourceLocation getTextureLocation(
        com.obtevan.demoniclegends.ConversionPentagram entity) { return SIGIL; }

    public void render(com.obtevan.demoniclegends.ConversionPentagram entity,
        float yaw, float partial, PoseStack stack,
        net.minecraft.client.renderer.MultiBufferSource source, int light) {
        stack.m_85836_();
        // Far sigils are pulled toward the camera and shrunk by the same factor.
        net.minecraft.world.phys.Vec3 fromCamera = entity.m_20182_().m_82546_(
            net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
        float gap = com.obtevan.demoniclegends.ConversionPentagram.renderScale(
            fromCamera.m_82556_());
        if (gap < 1) {
            // Translating by fromCamera times (gap - 1) puts the sigil at gap times its distance,
            // and scaling by gap keeps its apparent size; at gap 0.5, a sigil 100 blocks out is
            // drawn 50 out at half size.
            stack.m_85837_(fromCamera.f_82479_ * (gap - 1), fromCamera.f_82480_ * (gap - 1),
                fromCamera.f_82481_ * (gap - 1));
            stack.m_85841_(gap, gap, gap);
        }
        draw(stack, source, entity.radius(), entity.age() + partial);
        // The pose is restored before the base renderer runs.
        stack.m_85849_(); super.m_7392_(entity, yaw, partial, stack, source, light);
    }

    public static void draw(PoseStack stack,
        net.minecraft.client.renderer.MultiBufferSource source, float radius, float age) {
        // Default lifetime of 160 ticks.
        draw(stack, source, radius, age, 160);
    }

    public static void draw(PoseStack stack,
        net.minecraft.client.renderer.MultiBufferSource source, float radius, float age,
        float duration) {
        // The half-width grows over the first 18 ticks; at age 9 it is half the radius.
        float opening = net.minecraft.util.Mth.m_14036_(age / 18F, 0, 1);
        // Alpha falls over the last 20 ticks; with duration 160, age 150 gives closing 0.5 and
        // alpha 127.
        float closing = net.minecraft.util.Mth.m_14036_((duration - age) / 20F, 0, 1);
        float amount = radius * opening;
        // Nothing is drawn while the half-width is under 0.05, or once the fade is complete, which
        // includes any age past duration.
        if (amount < .05F || closing <= 0) return;
        org.joml.Matrix4f matrix = stack.m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.VertexConsumer consumer = source.m_6299_(
            net.minecraft.client.renderer.RenderType.m_110473_(SIGIL));
        // Each corner holds x, z and its texture u, v.
        float[][] corners = {{-amount, -amount, 0, 0}, {amount, -amount, 1, 0},
            {amount, amount, 1, 1}, {-amount, amount, 0, 1}};
        for (int face = 0; face < 2; face++) for (int i = 0; i < 4; i++) {
            // The second face walks the corners in reverse, which flips the winding, and its
            // normal points down.
            float[] c = corners[face == 0 ? i : 3 - i];
            // The light argument of render is not used here; every vertex gets the fixed packed
            // light 15728880.
            consumer.m_252986_(matrix, c[0], .04F, c[1]).m_6122_(255, 255, 255,
                    (int) (255 * closing)).m_7421_(c[2], c[3])
                .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0, face == 0 ? 1 : -1, 0).m_5752_();
        }
    }

    /**
     * Both overrides forward to the named methods above.
     */
    @Override public net.minecraft.resources.ResourceLocation m_5478_(
        com.obtevan.demoniclegends.ConversionPentagram entity) { return getTextureLocation(entity); }

    @Override public void m_7392_(com.obtevan.demoniclegends.ConversionPentagram entity,
        float yaw, float partial, PoseStack stack,
        net.minecraft.client.renderer.MultiBufferSource source, int light) {
        render(entity, yaw, partial, stack, source, light);
    }
}
