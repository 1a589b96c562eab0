/*
 * Points the ZoroOnigashimaModel at this mod's own geometry, animation and texture files. Every
 * Zoro entity drawn with it gets the same model and animations and one of two textures.
 */
package com.obtevan.demoniclegends.client;

import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.mcreator.minepiece.entity.model.ZoroOnigashimaModel;
import net.minecraft.resources.ResourceLocation;

public final class ElbaphZoroModel extends ZoroOnigashimaModel {
    private static final ResourceLocation MODEL =
            new ResourceLocation("demoniclegends", "geo/elbaph_zoro.geo.json");
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("demoniclegends", "animations/elbaph_zoro.animation.json");
    private static final ResourceLocation NORMAL =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_zoro.png");
    private static final ResourceLocation HELL =
            new ResourceLocation("demoniclegends", "textures/entity/elbaph_zoro_hellking.png");

    @Override
    public ResourceLocation getModelResource(ZoroOnigashimaEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getAnimationResource(ZoroOnigashimaEntity entity) {
        return ANIMATIONS;
    }

    /**
     * Only a texture name containing the substring hellking picks the alternate skin, and every
     * other value falls back to NORMAL. The entity's string itself is tested but never used as a
     * path.
     */
    @Override
    public ResourceLocation getTextureResource(ZoroOnigashimaEntity entity) {
        return entity.getTexture().contains("hellking") ? HELL : NORMAL;
    }
}
