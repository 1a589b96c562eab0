/*
 * GeckoLib model that always points at the young Shakuyaku geometry, animation and texture in the
 * demoniclegends namespace, whatever Boa Hancock-typed entity it is asked about; each call builds
 * a new location.
 */
package com.obtevan.demoniclegends.update1958.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShakuyakuModel1958 extends GeoModel<BoaHancockEntity> {

	@Override
	public ResourceLocation getAnimationResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "animations/young_shakuyaku1958.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "geo/young_shakuyaku1958.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(BoaHancockEntity entity) {
		return new ResourceLocation("demoniclegends", "textures/entity/young_shakuyaku1958.png");
	}

}
