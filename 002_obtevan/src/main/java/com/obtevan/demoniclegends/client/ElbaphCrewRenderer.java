/*
 * Renderer shared by every crew entity type. It uses ElbaphCrewModel, adds GenericItemLayer, and
 * before each render sets a uniform scale. The scale is the profile's renderScale times the value
 * from SetSizeProcedure. The render type comes from the per-id texture, and the death tilt is
 * turned off.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.elbaph.ElbaphCrewMember;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.procedures.SetSizeProcedure;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphCrewRenderer<T extends LivingEntity & GeoAnimatable & ElbaphCrewMember>
        extends DynamicGeoEntityRenderer<T> {
    public ElbaphCrewRenderer(EntityRendererProvider.Context context) {
        super(context, new ElbaphCrewModel<>());
        this.f_114477_ = 0.45F;
        // The cast to the raw GeoRenderLayer type lets this layer be added to the generic
        // renderer.
        addRenderLayer((GeoRenderLayer) new GenericItemLayer(this));
    }

    @Override public void preRender(PoseStack poseStack, T animatable,
                                    BakedGeoModel model, MultiBufferSource source,
                                    VertexConsumer buffer, boolean nextPass,
                                    float partialTick, int light, int overlay,
                                    float red, float green, float blue, float alpha) {
        // Set before super.preRender so the base applies this frame's scale. For example, a
        // renderScale of 1.2 and a size of 1.5 give 1.8. Height and width always match, so the
        // model keeps its proportions.
        scaleHeight = scaleWidth = animatable.elbaphProfile().renderScale
                * (float) SetSizeProcedure.execute(animatable);
        super.preRender(poseStack, animatable, model, source, buffer, nextPass,
                partialTick, light, overlay, red, green, blue, alpha);
    }

    @Override
    public RenderType getRenderType(T entity, ResourceLocation texture, MultiBufferSource source,
                                    float partialTick) {
        // The texture comes from ElbaphCrewModel, so each crew id has its own render type on its
        // own texture.
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(T entity) {
        // Zero death rotation keeps crew members upright while they die.
        return 0;
    }
}
