/*
 * Names the gill_baster animation, geometry and texture assets under the demoniclegends namespace
 * that GeckoLib uses to animate and draw PeronaEntity.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PeronaEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GillBasterModel extends GeoModel<PeronaEntity> {
	/**
	 * Returns the same location whatever entity is passed, so every PeronaEntity using this model
	 * looks alike.
	 */
	@Override
	public ResourceLocation getAnimationResource(PeronaEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/gill_baster.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(PeronaEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/gill_baster.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(PeronaEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/gill_baster.png");
	}
}
