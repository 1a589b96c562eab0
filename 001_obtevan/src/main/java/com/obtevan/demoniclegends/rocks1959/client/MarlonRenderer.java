package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 3 of the Rocks crew ("marlon") with MarlonModel. The shadow radius is half the
 * entity's base width.
 */
public class MarlonRenderer extends GeoEntityRenderer<PirateEntity> {
	public MarlonRenderer(EntityRendererProvider.Context context) {
		super(context, new MarlonModel());
		this.f_114477_ = 0.3f;
	}
}
