/*
 * Points the Gunko GeckoLib model at the Saturn yokai geometry, texture and animation under the
 * demoniclegends namespace, with the same files for every entity.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.mcreator.minepiece.entity.model.GunkoModel;
import net.minecraft.resources.ResourceLocation;

public final class SaturnYokaiModel extends GunkoModel {
	@Override
	public ResourceLocation getModelResource(GunkoEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/saturn_yokai.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(GunkoEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/saturn_yokai.png");
	}

	@Override
	public ResourceLocation getAnimationResource(GunkoEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/saturn_yokai.animation.json");
	}
}
