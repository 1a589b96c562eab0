/*
 * Ties PirateEntity to the streusen animation, geometry and texture assets under the
 * demoniclegends namespace for GeckoLib rendering.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StreusenModel extends GeoModel<PirateEntity> {
	@Override
	public ResourceLocation getAnimationResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/streusen.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/streusen.geo.json");
	}

	/**
	 * As in the other getters, the entity is ignored, so the texture cannot vary per instance and
	 * is always streusen.png.
	 */
	@Override
	public ResourceLocation getTextureResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/streusen.png");
	}
}
