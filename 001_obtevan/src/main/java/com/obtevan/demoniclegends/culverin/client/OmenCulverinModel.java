/*
 * GeckoLib model for the culverin entity. It returns the same three fixed resource locations
 * (geometry, texture and animation, all in the demoniclegends namespace) for every entity, and
 * ignores the animatable passed in.
 */
package com.obtevan.demoniclegends.culverin.client;

import com.obtevan.demoniclegends.culverin.OmenCulverinEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OmenCulverinModel
        extends GeoModel<OmenCulverinEntity> {

    /**
     * These locations are built once as shared constants, so each lookup returns the same instance
     * instead of creating a new ResourceLocation per call.
     */
    public static final ResourceLocation MODEL =
            new ResourceLocation(
                    "demoniclegends",
                    "geo/gear4_snakeman_python_arm.geo.json"
            );

    public static final ResourceLocation TEXTURE =
            new ResourceLocation(
                    "demoniclegends",
                    "textures/models/armor/gear4_snakeman.png"
            );

    public static final ResourceLocation ANIMATION =
            new ResourceLocation(
                    "demoniclegends",
                    "animations/gear4_bounceman.animation.json"
            );

    @Override
    public ResourceLocation getModelResource(
            OmenCulverinEntity animatable
    ) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(
            OmenCulverinEntity animatable
    ) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(
            OmenCulverinEntity animatable
    ) {
        return ANIMATION;
    }
}
