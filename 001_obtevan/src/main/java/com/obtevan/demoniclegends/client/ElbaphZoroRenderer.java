/*
 * Renders the ZoroOnigashimaEntity with the ElbaphZoroModel the same way the Sanji renderer does:
 * f_114477_ of 0.5, a GenericItemLayer, the RenderType.m_110473_ type and no death rotation. It
 * also sets scaleWidth and scaleHeight explicitly.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphZoroRenderer extends DynamicGeoEntityRenderer<ZoroOnigashimaEntity> {
    public ElbaphZoroRenderer(EntityRendererProvider.Context context) {
        super(context, new ElbaphZoroModel());
        this.f_114477_ = 0.5F;
        // Both scales at 1.0 draw the model at the size its geometry file defines, with no
        // stretching on either axis.
        this.scaleWidth = 1.0F;
        this.scaleHeight = 1.0F;
        this.addRenderLayer((GeoRenderLayer) new GenericItemLayer(this));
    }
    @Override
    public RenderType getRenderType(ZoroOnigashimaEntity entity, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        return RenderType.m_110473_(texture);
    }
    @Override
    protected float getDeathMaxRotation(ZoroOnigashimaEntity entity) {
        return 0.0F;
    }
}
