/*
 * Binds BoaHancockEntity to the gloriosa animation, geometry and texture files in the
 * demoniclegends namespace for GeckoLib rendering.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GloriosaModel extends GeoModel<BoaHancockEntity> {
	@Override
	public ResourceLocation getAnimationResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/rocks1959/gloriosa.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/rocks1959/gloriosa.geo.json");
	}

	/**
	 * The texture path adds an entity/ folder that the geo and animation paths lack, but all three
	 * still end in the rocks1959 subfolder.
	 */
	@Override
	public ResourceLocation getTextureResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/rocks1959/gloriosa.png");
	}
}
