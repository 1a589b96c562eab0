package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 9 of the Rocks crew ("ganzui") with GanzuiModel. The shadow radius is half the
 * entity's base width.
 */
public class GanzuiRenderer extends GeoEntityRenderer<PirateEntity> {
	public GanzuiRenderer(EntityRendererProvider.Context context) {
		super(context, new GanzuiModel());
		this.f_114477_ = 0.9f;
	}
}
