/*
 * Gives PythonEntity fixed GeckoLib resources: one geometry file, one texture and the same
 * animation path that KongFistModel.ANIMATION names, so both models read animations from one file.
 * Every method ignores its entity argument.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.PythonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PythonModel extends GeoModel<PythonEntity> {
    public static final ResourceLocation MODEL = new ResourceLocation("demoniclegends", "geo/gear4/gear4_snakeman_python_arm.geo.json");
    public static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/entity/gear4/gear4_snakeman.png");
    public static final ResourceLocation ANIMATION = new ResourceLocation("demoniclegends", "animations/gear4/gear4_bounceman.animation.json");

    @Override
    public ResourceLocation getModelResource(PythonEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(PythonEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PythonEntity animatable) {
        return ANIMATION;
    }
}
