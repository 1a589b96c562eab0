/*
 * Resolves the ganzui animation, geometry and texture files in the demoniclegends namespace for
 * PirateEntity rendering through GeckoLib.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GanzuiModel extends GeoModel<PirateEntity> {
	@Override
	public ResourceLocation getAnimationResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/ganzui.animation.json");
	}

	/**
	 * Paths follow the layout geo/, animations/ or textures/entity/ plus rocks1959/, so renaming
	 * an asset file means changing the matching string here.
	 */
	@Override
	public ResourceLocation getModelResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/ganzui.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(PirateEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/ganzui.png");
	}
}
