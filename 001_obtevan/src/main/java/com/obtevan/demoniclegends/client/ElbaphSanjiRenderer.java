/*
 * Renders the SanjiOnigashimaEntity through GeckoLib with the ElbaphSanjiModel. It sets f_114477_
 * to 0.5, adds a GenericItemLayer, draws every part with the RenderType.m_110473_ type for the
 * model's texture, and keeps the body unrotated while it dies.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphSanjiRenderer extends DynamicGeoEntityRenderer<SanjiOnigashimaEntity> {
    public ElbaphSanjiRenderer(EntityRendererProvider.Context context) {
        super(context, new ElbaphSanjiModel());
        this.f_114477_ = 0.5F;
        this.addRenderLayer((GeoRenderLayer) new GenericItemLayer(this));
    }
    @Override
    public RenderType getRenderType(SanjiOnigashimaEntity entity, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        return RenderType.m_110473_(texture);
    }
    /**
     * Returning zero removes the death tilt GeckoLib applies to a dying entity, so the model stays
     * upright.
     */
    @Override
    protected float getDeathMaxRotation(SanjiOnigashimaEntity entity) {
        return 0.0F;
    }
}
