/*
 * Supplies GeckoLib resources for KongFistEntity. getModelResource picks the left or right arm
 * geometry from isLeftArm, while every entity shares one texture and one animation file.
 * KongGunNpcRenderer's inline model reuses these public constants, and PythonModel names the same
 * animation path.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.KongFistEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class KongFistModel extends GeoModel<KongFistEntity> {
    public static final ResourceLocation RIGHT_ARM =
        new ResourceLocation("demoniclegends", "geo/gear4/gear4_kong_fist_right.geo.json");
    public static final ResourceLocation LEFT_ARM =
        new ResourceLocation("demoniclegends", "geo/gear4/gear4_kong_fist_left.geo.json");
    public static final ResourceLocation TEXTURE =
        new ResourceLocation("demoniclegends", "textures/entity/gear4/gear4_bounceman.png");
    public static final ResourceLocation ANIMATION =
        new ResourceLocation("demoniclegends", "animations/gear4/gear4_bounceman.animation.json");

    @Override
    public ResourceLocation getModelResource(KongFistEntity animatable) {
        return animatable.isLeftArm() ? LEFT_ARM : RIGHT_ARM;
    }

    @Override
    public ResourceLocation getTextureResource(KongFistEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(KongFistEntity animatable) {
        return ANIMATION;
    }
}
