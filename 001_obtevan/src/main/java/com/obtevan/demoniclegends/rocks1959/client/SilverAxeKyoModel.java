/*
 * Supplies the silver_axe_kyo animation, geometry and texture locations in the demoniclegends
 * namespace for ScopperGabanEntity, which GeckoLib reads when it animates and draws the entity.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.ScopperGabanEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SilverAxeKyoModel extends GeoModel<ScopperGabanEntity> {
	/**
	 * The entity argument is unused, and each call returns a freshly built location naming the
	 * same file.
	 */
	@Override
	public ResourceLocation getAnimationResource(ScopperGabanEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/silver_axe_kyo.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(ScopperGabanEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/silver_axe_kyo.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ScopperGabanEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/silver_axe_kyo.png");
	}
}
