/*
 * Renders one Bajrang gun entity with GeckoLib's dynamic renderer, rescaling it each frame from
 * EntityVisualScaleProcedure and exempting it from frustum culling.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.entity.BajrangGunEntity;
import com.obtevan.demoniclegends.gear5.entity.model.BajrangGunModel;
import com.obtevan.demoniclegends.gear5.procedures.EntityVisualScaleProcedure;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/** Renderer for a single Bajrang Gun piece. */
public final class BajrangRenderer extends DynamicGeoEntityRenderer<BajrangGunEntity> {
    public BajrangRenderer(EntityRendererProvider.Context context) {
        super(context, new BajrangGunModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void preRender(PoseStack poseStack, BajrangGunEntity entity, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        // One renderer instance serves every Bajrang gun, so the scale fields are rewritten for
        // each entity on each frame. Assigning them before super.preRender keeps the previous
        // entity's scale from being used.
        float scale = (float) EntityVisualScaleProcedure.execute(entity);
        scaleWidth = scale;
        scaleHeight = scale;
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returning true for every frustum and position means this check never hides the piece, even
     * when its origin is off screen.
     */
    @Override
    public boolean m_5523_(BajrangGunEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }
}
