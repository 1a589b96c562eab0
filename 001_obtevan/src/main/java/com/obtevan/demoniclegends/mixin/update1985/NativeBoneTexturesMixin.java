/*
 * Swaps per-bone textures in GeckoLib's dynamic entity renderer when NativeAssetTextures1985
 * supplies one. getTextureLocation looks up a replacement by entity and bone name and records the
 * outcome in a flag on the renderer. renderQuads then emits the quad itself when the flag is set,
 * so the lookup for a bone has to come before its quads are drawn.
 */
package com.obtevan.demoniclegends.mixin.update1985;

import com.obtevan.demoniclegends.update1985.client.NativeAssetTextures1985;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

@Mixin(value = DynamicGeoEntityRenderer.class, remap = false)
/**
 * Update Anchor: Replaces native bone texture lookup when an isolated asset exists.
 *
 * Finite target list:
 * - DynamicGeoEntityRenderer#getTextureLocation(GeoBone,Entity,float)
 * - DynamicGeoEntityRenderer#renderQuads(GeoQuad,Matrix4f,Vector3f,VertexConsumer,int,int,float,float,float,float)
 * Normal textures continue through the original method whenever no isolated asset exists.
 */
public abstract class NativeBoneTexturesMixin {
	/**
	 * Holds the outcome of the latest lookup and stays in force for every following quad until the
	 * next lookup overwrites it.
	 */
	@Unique
	private boolean neweraNativeNormalized1985;

	@Inject(method = "getTextureLocation(Lsoftware/bernie/geckolib/cache/object/GeoBone;Lnet/minecraft/world/entity/Entity;F)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
	private void nativeSkin(GeoBone bone, Entity entity, float partial, CallbackInfoReturnable<ResourceLocation> ci) {
		ResourceLocation replacement = NativeAssetTextures1985.texture(entity, bone.getName());
		// Set on both outcomes, so a bone with no replacement clears the flag left by the previous
		// bone.
		neweraNativeNormalized1985 = replacement != null;
		if (replacement != null)
			ci.setReturnValue(replacement);
	}

	@Inject(method = "renderQuads", at = @At("HEAD"), cancellable = true)
	private void nativeUV(GeoQuad quad, Matrix4f pose, Vector3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha, CallbackInfo ci) {
		if (!neweraNativeNormalized1985)
			return;
		for (GeoVertex vertex : quad.vertices()) {
			// A w of 1.0 makes the pose's translation apply, so a vertex at (1,0,0) under a pose
			// that translates by (0,2,0) lands at (1,2,0).
			Vector4f position = pose.transform(new Vector4f(vertex.position(), 1.0F));
			// The stored texU/texV go out unchanged, with overlay before light in the order this
			// vertex overload expects; the normal is passed as given.
			buffer.m_5954_(position.x(), position.y(), position.z(), red, green, blue, alpha, vertex.texU(), vertex.texV(), packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
		}
		// Skips the original so the quad is not emitted a second time.
		ci.cancel();
	}
}
