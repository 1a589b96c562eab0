/*
 * GeckoLib model for the bullet entity. It returns the same geometry, texture and animation file
 * for every instance and ignores the entity argument. All three paths are in the demoniclegends
 * namespace, under geo/, textures/entity/ and animations/.
 */
package com.obtevan.demoniclegends.bullet.client;

import com.obtevan.demoniclegends.bullet.DouglasBulletEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class BulletModel extends GeoModel<DouglasBulletEntity> {
    /**
     * Built once when the class loads, so each frame reuses these locations instead of allocating
     * new ones.
     */
    private static final ResourceLocation MODEL = new ResourceLocation(
            "demoniclegends", "geo/douglas_bullet.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "demoniclegends", "textures/entity/douglas_bullet.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation(
            "demoniclegends", "animations/douglas_bullet.animation.json");

    @Override
    public ResourceLocation getModelResource(DouglasBulletEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DouglasBulletEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DouglasBulletEntity entity) {
        return ANIMATION;
    }
}
