package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 6 of the Rocks crew ("streusen") with StreusenModel. The shadow radius is half the
 * entity's base width.
 */
public class StreusenRenderer extends GeoEntityRenderer<PirateEntity> {
	public StreusenRenderer(EntityRendererProvider.Context context) {
		super(context, new StreusenModel());
		this.f_114477_ = 0.2f;
	}
}
