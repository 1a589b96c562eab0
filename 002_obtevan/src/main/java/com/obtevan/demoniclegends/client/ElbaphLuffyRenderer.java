/*
 * Draws LuffyWanoCountryEntity with ElbaphLuffyModel, adding the generic item layer and the
 * accessory layer. The render type comes from the texture for the current form, and the death tilt
 * is turned off. Only the gear5_leg bone gets its texture from Gear5LegMotion.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.gear5.client.Gear5LegMotion;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphLuffyRenderer extends DynamicGeoEntityRenderer<LuffyWanoCountryEntity> {
    public ElbaphLuffyRenderer(EntityRendererProvider.Context context) {
        super(context, new ElbaphLuffyModel());
        this.f_114477_ = 0.5F;
        addRenderLayer((GeoRenderLayer) new GenericItemLayer(this));
        // The accessory layer relies on ElbaphLuffyModel.gearFour to skip gear four forms.
        addRenderLayer(new ElbaphAccessoryLayer(this));
    }

    @Override
    public RenderType getRenderType(LuffyWanoCountryEntity entity,
                                    ResourceLocation texture, MultiBufferSource source,
                                    float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    protected float getDeathMaxRotation(LuffyWanoCountryEntity entity) {
        return 0;
    }

    @Override
    public ResourceLocation getTextureOverrideForBone(GeoBone bone,
                                                      LuffyWanoCountryEntity entity,
                                                      float partialTick) {
        // The name must match exactly. Every other bone gets null, so it keeps the texture chosen
        // by getTextureResource.
        return bone.getName().equals("gear5_leg") ? Gear5LegMotion.TEXTURE : null;
    }
}
