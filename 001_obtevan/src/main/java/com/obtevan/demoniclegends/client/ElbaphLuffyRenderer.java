/*
 * Renders LuffyWanoCountryEntity with ElbaphLuffyModel, sets f_114477_ to 0.5, adds the held-item
 * and accessory layers, and builds the render type from whatever texture the model picks.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphLuffyRenderer extends DynamicGeoEntityRenderer<LuffyWanoCountryEntity> {
    public ElbaphLuffyRenderer(EntityRendererProvider.Context context){super(context,new ElbaphLuffyModel());f_114477_=0.5F;addRenderLayer((GeoRenderLayer)new GenericItemLayer(this));addRenderLayer(new ElbaphAccessoryLayer(this));}
    @Override public RenderType getRenderType(LuffyWanoCountryEntity animatable,ResourceLocation texture,MultiBufferSource source,float partialTick){return RenderType.m_110458_(texture);}
    /**
     * Returning 0 keeps the body from tipping over during death.
     */
    @Override protected float getDeathMaxRotation(LuffyWanoCountryEntity entity){return 0;}
}
