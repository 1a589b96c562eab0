/*
 * Extends GeckoLib's dynamic entity renderer so that, on a first pass in either of two render
 * types built from the entity texture, bones that share that texture and type are captured into a
 * GeoMeshFrame instead of being emitted cube by cube, and are then drawn together. actuallyRender
 * opens the capture, lets the traversal run and draws the frame afterwards. renderRecursively
 * walks the bones and decides for each one whether to capture it or render it normally. Capture
 * state lives in fields and is saved and restored around each call, so nested renders leave the
 * outer capture intact. Bones with a texture override, another render type or a boneRenderOverride
 * take the plain path.
 */
package com.obtevan.demoniclegends.client.performance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.util.RenderUtils;

/** Captures animated rig geometry; optional GPU palette via {@link BatchedRigMesh}. */
public class CachedGeoRenderer<T extends Entity & GeoAnimatable> extends DynamicGeoEntityRenderer<T> {

	/**
	 * Frame receiving captured bones for the current pass, or null when bones render normally.
	 */
	private GeoMeshFrame collecting;
	private ResourceLocation collectingTexture;
	/**
	 * Passed to GeoMeshFrame.get; subclasses set it to request batched bone drawing.
	 */
	protected boolean batchBones;

	public CachedGeoRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
		super(context, model);
	}

	@Override
	public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
			MultiBufferSource buffers, VertexConsumer doNotRenderThisEver, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// The previous capture state is kept here and restored in finally, so a nested call cannot
		// leave the fields pointing at its own frame.
		GeoMeshFrame outerCollecting = collecting;
		ResourceLocation outerTexture = collectingTexture;
		ResourceLocation texture = m_5478_(animatable);
		boolean translucent = renderType == RenderType.m_110473_(texture);
		// Capture only on a non-re-render pass whose render type is one of the two types built
		// from the entity texture; anything else leaves collecting null.
		collecting = !isReRender && (translucent || renderType == RenderType.m_110458_(texture))
				? GeoMeshFrame.get(model, batchBones) : null;
		collectingTexture = texture;
		if (collecting != null) collecting.begin();
		try {
			super.actuallyRender(poseStack, animatable, model, renderType, buffers, doNotRenderThisEver, isReRender,
					partialTick, packedLight, packedOverlay, red, green, blue, alpha);
			if (collecting != null) {
				// Captured geometry is drawn only after super has traversed every bone.
				collecting.draw(texture, buffers, packedLight, packedOverlay, translucent, red, green, blue, alpha);
				// reopen the render type's buffer after the captured draw
				buffers.m_6299_(renderType);
			}
		} finally {
			collecting = outerCollecting;
			collectingTexture = outerTexture;
		}
	}

	@Override
	public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
			MultiBufferSource buffers, VertexConsumer doNotRenderThisEver, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		if (collecting == null) { // plain GeckoLib rendering
			super.renderRecursively(poseStack, animatable, bone, renderType, buffers, doNotRenderThisEver,
					isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
			return;
		}
		// The pose is pushed here and popped in finally, so an exception inside a bone still
		// leaves the stack balanced.
		poseStack.m_85836_();
		try {
			RenderUtils.translateMatrixToBone(poseStack, bone);
			RenderUtils.translateToPivotPoint(poseStack, bone);
			RenderUtils.rotateMatrixAroundBone(poseStack, bone);
			RenderUtils.scaleMatrixForBone(poseStack, bone);
			// Bones that track matrices get model-space, local-space and world-space matrices from
			// the current pose; local adds the render offset and world adds the entity position.
			if (bone.isTrackingMatrices()) {
				Matrix4f poseState = new Matrix4f(poseStack.m_85850_().m_252922_());
				Matrix4f localMatrix = RenderUtils.invertAndMultiplyMatrices(poseState, this.entityRenderTranslations);
				bone.setModelSpaceMatrix(RenderUtils.invertAndMultiplyMatrices(poseState, this.modelRenderTranslations));
				localMatrix.translate(m_7860_(this.animatable, 1F).m_252839_());
				bone.setLocalSpaceMatrix(localMatrix);
				bone.setWorldSpaceMatrix(new Matrix4f(localMatrix).translate(this.animatable.m_20182_().m_252839_()));
			}
			RenderUtils.translateAwayFromPivotPoint(poseStack, bone);
			// Texture and render type are resolved per bone, so one bone can differ from the rest.
			this.textureOverride = getTextureOverrideForBone(bone, this.animatable, partialTick);
			net.minecraft.resources.ResourceLocation texture = this.textureOverride == null
					? m_5478_(this.animatable) : this.textureOverride;
			RenderType override = getRenderTypeOverrideForBone(bone, this.animatable, texture, buffers, partialTick);
			if (texture != null && override == null)
				override = getRenderType(this.animatable, texture, buffers, partialTick);
			VertexConsumer boneBuffer = doNotRenderThisEver;
			if (override != null) boneBuffer = buffers.m_6299_(override);
			if (!boneRenderOverride(poseStack, bone, buffers, boneBuffer, partialTick, packedLight, packedOverlay,
					red, green, blue, alpha)) {
				// Capture needs no per-bone texture override, the frame's texture and one of the
				// two capturable types; otherwise the cubes are written straight to the bone's
				// buffer.
				if (textureOverride == null && collectingTexture.equals(texture)
						&& (override == RenderType.m_110458_(texture)
						|| override == RenderType.m_110473_(texture)))
					collecting.capture(bone, poseStack);
				else super.renderCubesOfBone(poseStack, bone, boneBuffer, packedLight, packedOverlay, red, green, blue, alpha);
			}
			// After an override buffer was fetched, the buffer switches back to the entity's
			// normal render type, so layers and children are not written into the override's
			// buffer.
			if (override != null)
				boneBuffer = buffers.m_6299_(getRenderType(this.animatable, m_5478_(this.animatable),
						buffers, partialTick));
			// Render layers run only on the first pass, not on re-renders.
			if (!isReRender)
				applyRenderLayersForBone(poseStack, this.animatable, bone, renderType, buffers, boneBuffer,
						partialTick, packedLight, packedOverlay);
			super.renderChildBones(poseStack, animatable, bone, renderType, buffers, boneBuffer,
					isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
		} finally {
			poseStack.m_85849_();
		}
	}
}
