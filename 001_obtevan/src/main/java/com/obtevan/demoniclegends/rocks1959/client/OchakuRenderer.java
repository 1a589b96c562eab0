package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 4 of the Rocks crew ("ochaku") with OchakuModel. The shadow radius is half the
 * entity's base width.
 */
public class OchakuRenderer extends GeoEntityRenderer<PirateEntity> {
	public OchakuRenderer(EntityRendererProvider.Context context) {
		super(context, new OchakuModel());
		this.f_114477_ = 0.3f;
	}
}
