/*
 * Supplies fixed GeckoLib resource locations for JetCulverinEntity, ignoring the entity argument.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.JetCulverinEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JetCulverinModel extends GeoModel<JetCulverinEntity> {
	/**
	 * All three locations match BlackMambaModel's exactly, so both entity types load the same
	 * geometry, texture and animation files. Changing the paths in one class leaves the other
	 * unchanged.
	 */
	public static final ResourceLocation MODEL = new ResourceLocation("demoniclegends",
			"geo/gear4/gear4_snakeman_python_arm.geo.json");
	public static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends",
			"textures/entity/gear4/gear4_snakeman.png");
	public static final ResourceLocation ANIMATION = new ResourceLocation("demoniclegends",
			"animations/gear4/gear4_bounceman.animation.json");

	public ResourceLocation getModelResource(JetCulverinEntity object) {
		return MODEL;
	}

	public ResourceLocation getTextureResource(JetCulverinEntity object) {
		return TEXTURE;
	}

	public ResourceLocation getAnimationResource(JetCulverinEntity object) {
		return ANIMATION;
	}
}
