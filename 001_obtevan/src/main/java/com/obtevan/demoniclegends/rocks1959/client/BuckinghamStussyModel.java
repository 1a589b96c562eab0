/*
 * Maps BoaHancockEntity to the miss_buckingham_stussy animation, geometry and texture assets under
 * the demoniclegends namespace, which GeckoLib resolves when it animates and draws the entity.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BuckinghamStussyModel extends GeoModel<BoaHancockEntity> {
	/**
	 * A new ResourceLocation is built on every call, and the entity passed in is ignored, so all
	 * instances share one set of files.
	 */
	@Override
	public ResourceLocation getAnimationResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/miss_buckingham_stussy.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/miss_buckingham_stussy.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/miss_buckingham_stussy.png");
	}
}
