/*
 * Points GeckoLib at the barbel animation, geometry and texture files in the demoniclegends
 * namespace for rendering JinbeEntity instances.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.JinbeEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BarbelModel extends GeoModel<JinbeEntity> {
	/**
	 * None of the three getters reads its entity argument, so every JinbeEntity drawn with this
	 * model uses the same files.
	 */
	@Override
	public ResourceLocation getAnimationResource(JinbeEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/barbel.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(JinbeEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/barbel.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(JinbeEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/barbel.png");
	}
}
