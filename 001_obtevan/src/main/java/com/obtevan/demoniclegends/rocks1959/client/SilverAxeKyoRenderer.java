package com.obtevan.demoniclegends.rocks1959.client;

import net.mcreator.minepiece.entity.ScopperGabanEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws slot 7 of the Rocks crew ("silver_axe_kyo") with SilverAxeKyoModel. The shadow radius is half the
 * entity's base width.
 */
public class SilverAxeKyoRenderer extends GeoEntityRenderer<ScopperGabanEntity> {
	public SilverAxeKyoRenderer(EntityRendererProvider.Context context) {
		super(context, new SilverAxeKyoModel());
		this.f_114477_ = 0.6f;
	}
}
