/*
 * Draws Joyboy through GeckoLib's dynamic renderer with JoyboyModel, choosing the render type from
 * the texture alone and setting a uniform scale from EntityVisualScaleProcedure on each preRender
 * call.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.procedures.EntityVisualScaleProcedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/** Renders Joyboy in either form, scaled by its SIZE attribute. */
public final class JoyboyRenderer extends DynamicGeoEntityRenderer<JoyboyEntity> {
    public JoyboyRenderer(EntityRendererProvider.Context context) {
        super(context, new JoyboyModel());
        // f_114477_ is set once here and is not changed by the per-frame scale below.
        this.f_114477_ = 0.8F;
    }

    @Override
    public RenderType getRenderType(JoyboyEntity animatable, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        // partialTick and the buffer source play no part: the type depends only on the texture.
        return RenderType.m_110458_(texture);
    }

    @Override
    public void preRender(PoseStack poseStack, JoyboyEntity entity, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        // The size is read before super.preRender so this frame's scale is used.
        float scale = (float) EntityVisualScaleProcedure.execute(entity);
        // Width and height take the same value, so the model scales uniformly; a result of 2.0
        // doubles both, and the double result is narrowed to float first.
        scaleWidth = scale;
        scaleHeight = scale;
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }
}
