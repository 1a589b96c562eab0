package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 2 of the Rocks crew ("gloriosa") with GloriosaModel. The shadow radius is half the
 * entity's base width.
 */
public class GloriosaRenderer extends GeoEntityRenderer<BoaHancockEntity> {
	public GloriosaRenderer(EntityRendererProvider.Context context) {
		super(context, new GloriosaModel());
		this.f_114477_ = 0.3f;
	}
}
