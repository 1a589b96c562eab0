package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.JinbeEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 5 of the Rocks crew ("barbel") with BarbelModel. The shadow radius is half the
 * entity's base width.
 */
public class BarbelRenderer extends GeoEntityRenderer<JinbeEntity> {
	public BarbelRenderer(EntityRendererProvider.Context context) {
		super(context, new BarbelModel());
		this.f_114477_ = 0.98f;
	}
}
