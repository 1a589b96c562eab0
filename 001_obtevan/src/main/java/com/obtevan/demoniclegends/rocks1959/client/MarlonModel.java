/*
 * Gives GeckoLib the marlon animation, geometry and texture locations, all in the demoniclegends
 * namespace, for rendering PirateEntity.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MarlonModel extends GeoModel<PirateEntity> {
	@Override
	public ResourceLocation getAnimationResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/marlon.animation.json");
	}

	/**
	 * Like the other two getters, this ignores the entity and builds a new ResourceLocation from
	 * fixed strings on each call.
	 */
	@Override
	public ResourceLocation getModelResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/marlon.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/marlon.png");
	}
}
