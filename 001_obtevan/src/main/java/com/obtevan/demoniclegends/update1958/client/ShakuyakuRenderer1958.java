/*
 * GeckoLib renderer typed to BoaHancockEntity that pairs it with ShakuyakuModel1958 and a fixed
 * shadow.
 */
package com.obtevan.demoniclegends.update1958.client;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the young Shakuyaku with ShakuyakuModel1958.
 */
public class ShakuyakuRenderer1958 extends GeoEntityRenderer<BoaHancockEntity> {

    public ShakuyakuRenderer1958(EntityRendererProvider.Context context) {
        super(context, new ShakuyakuModel1958());
        // Shadow radius of 0.3, matching most Rocks crew renderers.
        this.f_114477_ = 0.3F;
    }
}
