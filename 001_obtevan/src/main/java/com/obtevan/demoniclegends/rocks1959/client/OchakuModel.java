/*
 * Lists the ochaku animation, geometry and texture files in the demoniclegends namespace that
 * GeckoLib loads for PirateEntity.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OchakuModel extends GeoModel<PirateEntity> {
	@Override
	public ResourceLocation getAnimationResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/ochaku.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/ochaku.geo.json");
	}

	/**
	 * ResourceLocation accepts only lowercase letters, digits and a few symbols in paths, so an
	 * uppercase letter in this string would make the constructor throw.
	 */
	@Override
	public ResourceLocation getTextureResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/ochaku.png");
	}
}
