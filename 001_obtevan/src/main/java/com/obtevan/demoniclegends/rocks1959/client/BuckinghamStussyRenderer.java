package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 1 of the Rocks crew ("miss_buckingham_stussy") with BuckinghamStussyModel. The shadow radius is half the
 * entity's base width.
 */
public class BuckinghamStussyRenderer extends GeoEntityRenderer<BoaHancockEntity> {
	public BuckinghamStussyRenderer(EntityRendererProvider.Context context) {
		super(context, new BuckinghamStussyModel());
		this.f_114477_ = 0.3f;
	}
}
