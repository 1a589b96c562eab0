// Stand-in for GeckoLib 4: software.bernie.geckolib.renderer.DynamicGeoEntityRenderer (a GeoEntityRenderer with per-bone texture and render type overrides).
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public abstract class DynamicGeoEntityRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    protected ResourceLocation textureOverride = null;

    protected DynamicGeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) { super(renderManager, model); }

    protected boolean boneRenderOverride(com.mojang.blaze3d.vertex.PoseStack poseStack, GeoBone bone, MultiBufferSource bufferSource,
                                         com.mojang.blaze3d.vertex.VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
                                         float red, float green, float blue, float alpha) { return false; }

    protected ResourceLocation getTextureOverrideForBone(GeoBone bone, T animatable, float partialTick) { return null; }

    protected RenderType getRenderTypeOverrideForBone(GeoBone bone, T animatable, ResourceLocation texturePath, MultiBufferSource bufferSource, float partialTick) { return null; }
}
