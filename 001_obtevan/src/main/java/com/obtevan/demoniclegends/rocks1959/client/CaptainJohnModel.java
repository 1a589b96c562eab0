/*
 * Supplies GeckoLib with the captain_john animation, geometry and texture locations for
 * PirateEntity, each path rooted in the demoniclegends namespace.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CaptainJohnModel extends GeoModel<PirateEntity> {
	/**
	 * The lookup is fixed: the entity argument is never read, so each PirateEntity rendered
	 * through this model gets the same asset files.
	 */
	@Override
	public ResourceLocation getAnimationResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/captain_john.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/captain_john.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/captain_john.png");
	}
}
