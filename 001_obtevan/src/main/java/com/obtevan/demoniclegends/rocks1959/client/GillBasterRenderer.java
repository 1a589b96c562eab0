package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.PeronaEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 8 of the Rocks crew ("gill_baster") with GillBasterModel. The shadow radius is half the
 * entity's base width.
 */
public class GillBasterRenderer extends GeoEntityRenderer<PeronaEntity> {
	public GillBasterRenderer(EntityRendererProvider.Context context) {
		super(context, new GillBasterModel());
		this.f_114477_ = 0.3f;
	}
}
