/*
 * Renders one arm peak entity with GeckoLib's dynamic renderer, sizing it every frame from
 * EntityVisualScaleProcedure and drawing it regardless of the view frustum.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.entity.EntityArmPeakEntity;
import com.obtevan.demoniclegends.gear5.entity.model.EntityArmPeakModel;
import com.obtevan.demoniclegends.gear5.procedures.EntityVisualScaleProcedure;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/** Renderer for a single Peak Arm piece. */
public final class PeakArmRenderer extends DynamicGeoEntityRenderer<EntityArmPeakEntity> {
    public PeakArmRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityArmPeakModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void preRender(PoseStack poseStack, EntityArmPeakEntity entity, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        // All arm peak entities share this renderer, so scaleWidth and scaleHeight are overwritten
        // for each entity before super.preRender runs. Without this, the previous entity's scale
        // would stay in place.
        float scale = (float) EntityVisualScaleProcedure.execute(entity);
        scaleWidth = scale;
        scaleHeight = scale;
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Always true, so frustum culling never stops this piece from being drawn.
     */
    @Override
    public boolean m_5523_(EntityArmPeakEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }
}
