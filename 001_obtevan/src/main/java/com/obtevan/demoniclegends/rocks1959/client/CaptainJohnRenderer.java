package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 0 of the Rocks crew ("captain_john") with CaptainJohnModel. The shadow radius is half the
 * entity's base width.
 */
public class CaptainJohnRenderer extends GeoEntityRenderer<PirateEntity> {
	public CaptainJohnRenderer(EntityRendererProvider.Context context) {
		super(context, new CaptainJohnModel());
		this.f_114477_ = 0.3f;
	}
}
