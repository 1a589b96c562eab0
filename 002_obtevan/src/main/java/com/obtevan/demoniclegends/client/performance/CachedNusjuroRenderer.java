/*
 * Renders the Nusjuro entity through CachedGeoRenderer with batched bone capture on, a fixed
 * shadow radius, armor and held-item layers, size-based scaling and no death tilt.
 */
package com.obtevan.demoniclegends.client.performance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.GenericArmorLayer;
import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.mcreator.minepiece.entity.model.EthanbaronVNusjuroModel;
import net.mcreator.minepiece.procedures.SetSizeProcedure;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class CachedNusjuroRenderer extends CachedGeoRenderer<EthanbaronVNusjuroEntity> {

	public CachedNusjuroRenderer(EntityRendererProvider.Context context) {
		super(context, new EthanbaronVNusjuroModel());
		// Asks GeoMeshFrame for the batched palette path.
		this.batchBones = true;
		this.f_114477_ = 0.5F;
		addRenderLayer(new GenericArmorLayer(this));
		addRenderLayer(new GenericItemLayer(this));
	}

	@Override
	public RenderType getRenderType(EthanbaronVNusjuroEntity animatable, ResourceLocation texture,
			MultiBufferSource bufferSource, float partialTicks) {
		// Always the type CachedGeoRenderer treats as translucent, built from the entity's own
		// texture whatever texture is passed in, so every bone using that texture qualifies for
		// capture.
		return RenderType.m_110473_(m_5478_(animatable));
	}

	@Override
	public void preRender(PoseStack poseStack, EthanbaronVNusjuroEntity entity, BakedGeoModel model,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Uniform scale comes from the entity's size and is set before super so this pass already
		// uses it.
		this.scaleHeight = this.scaleWidth = (float) SetSizeProcedure.execute(entity);
		super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, red, green, blue, alpha);
	}

	@Override
	protected float getDeathMaxRotation(EthanbaronVNusjuroEntity entity) {
		// A maximum death rotation of zero keeps the body upright while dying.
		return 0F;
	}
}
