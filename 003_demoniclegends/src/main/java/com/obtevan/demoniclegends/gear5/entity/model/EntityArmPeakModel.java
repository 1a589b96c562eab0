/*
 * Maps the raised arm to its geometry, texture and animation files under the demoniclegends
 * namespace.
 */
package com.obtevan.demoniclegends.gear5.entity.model;

import com.obtevan.demoniclegends.gear5.entity.EntityArmPeakEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * No method reads its entity argument: every arm gets the same gear5_arm_peak files, whatever its
 * state, from a ResourceLocation built anew per call.
 */
public class EntityArmPeakModel extends GeoModel<EntityArmPeakEntity> {
    @Override
    public ResourceLocation getModelResource(EntityArmPeakEntity entity) {
        return new ResourceLocation("demoniclegends", "geo/gear5_arm_peak.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EntityArmPeakEntity entity) {
        return new ResourceLocation("demoniclegends", "textures/entity/gear5_arm_peak.png");
    }

    @Override
    public ResourceLocation getAnimationResource(EntityArmPeakEntity entity) {
        return new ResourceLocation("demoniclegends", "animations/gear5_arm_peak.animation.json");
    }
}
