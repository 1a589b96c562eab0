/*
 * Re-renders the Davy Jones model with an eye texture, but only while CthulhuController19518.form
 * holds and the synced animation is abyss_beam. A static flag marks the re-render so texture()
 * returns the eye texture during it and null otherwise.
 */
package com.obtevan.demoniclegends.abyss19536.client;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class CthulhuEyes19536 extends GeoRenderLayer<DavyJonesEntity19518> {
	private static final ResourceLocation EYES = new ResourceLocation("demoniclegends",
			"textures/entity/cthulhu_abyss_eyes19536.png");

	// true while this layer re-renders the model with the eye texture
	private static boolean pass;

	/**
	 * Yields null outside this layer's re-render.
	 */
	public static ResourceLocation texture() {
		return pass ? EYES : null;
	}

	public CthulhuEyes19536(GeoRenderer<DavyJonesEntity19518> renderer) {
		super(renderer);
	}

	@Override
	public void render(PoseStack pose, DavyJonesEntity19518 animatable, BakedGeoModel model, RenderType renderType,
			MultiBufferSource buffers, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
		if (!CthulhuController19518.form(animatable) || !"abyss_beam".equals(animatable.getSyncedAnimation()))
			return;
		RenderType eyes = RenderType.m_110473_(EYES);
		// Saves and restores the previous flag in finally, so a nested render or an exception
		// cannot leave the flag set.
		boolean saved = pass;
		pass = true;
		try {
			// Draws at a fixed light value with full colour, so the eyes ignore the scene's
			// packedLight.
			getRenderer().reRender(model, pose, buffers, animatable, eyes, buffers.m_6299_(eyes),
					partialTick, 15728880, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
		} finally {
			pass = saved;
		}
	}
}
