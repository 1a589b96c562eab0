// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.SanjiOnigashimaModel (the GeckoLib model of its SanjiOnigashima mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class SanjiOnigashimaModel extends GeoModel<SanjiOnigashimaEntity> {
    @Override public ResourceLocation getAnimationResource(SanjiOnigashimaEntity entity) { return new ResourceLocation("minepiece", "animations/sanji_onigashima.animation.json"); }
    @Override public ResourceLocation getModelResource(SanjiOnigashimaEntity entity) { return new ResourceLocation("minepiece", "geo/sanji_onigashima.geo.json"); }
    @Override public ResourceLocation getTextureResource(SanjiOnigashimaEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
