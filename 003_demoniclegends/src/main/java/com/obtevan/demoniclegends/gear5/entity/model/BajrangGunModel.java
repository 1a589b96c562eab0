/*
 * Points GeckoLib at the fist's geometry, texture and animation files in the demoniclegends
 * namespace.
 */
package com.obtevan.demoniclegends.gear5.entity.model;

import com.obtevan.demoniclegends.gear5.entity.BajrangGunEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Each method ignores its entity argument, so every Bajrang Gun fist shares the same three files,
 * with a new ResourceLocation built on each call.
 */
public class BajrangGunModel extends GeoModel<BajrangGunEntity> {
    @Override
    public ResourceLocation getModelResource(BajrangGunEntity entity) {
        return new ResourceLocation("demoniclegends", "geo/gear5_bajrang_gun.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BajrangGunEntity entity) {
        return new ResourceLocation("demoniclegends", "textures/entity/gear5_bajrang_gun.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BajrangGunEntity entity) {
        return new ResourceLocation("demoniclegends", "animations/gear5_bajrang_gun.animation.json");
    }
}
