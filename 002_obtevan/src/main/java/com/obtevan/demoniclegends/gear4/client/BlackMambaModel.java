/*
 * GeckoLib model for BlackMambaEntity whose three getters return fixed resource locations in the
 * demoniclegends namespace whatever entity is passed, so every instance shares one geometry file,
 * texture and animation set.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.BlackMambaEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * BlackMambaRenderer builds this model in its constructor, but its getRenderType draws with
 * RUBBER_ARM_TEXTURE rather than TEXTURE.
 */
public class BlackMambaModel extends GeoModel<BlackMambaEntity> {
	public static final ResourceLocation MODEL = new ResourceLocation("demoniclegends",
			"geo/gear4/gear4_snakeman_python_arm.geo.json");
	public static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends",
			"textures/entity/gear4/gear4_snakeman.png");
	public static final ResourceLocation ANIMATION = new ResourceLocation("demoniclegends",
			"animations/gear4/gear4_bounceman.animation.json");

	public ResourceLocation getModelResource(BlackMambaEntity object) {
		return MODEL;
	}

	public ResourceLocation getTextureResource(BlackMambaEntity object) {
		return TEXTURE;
	}

	public ResourceLocation getAnimationResource(BlackMambaEntity object) {
		return ANIMATION;
	}
}
