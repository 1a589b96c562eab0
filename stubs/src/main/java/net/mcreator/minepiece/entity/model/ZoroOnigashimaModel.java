// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.ZoroOnigashimaModel (the GeckoLib model of its ZoroOnigashima mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class ZoroOnigashimaModel extends GeoModel<ZoroOnigashimaEntity> {
    @Override public ResourceLocation getAnimationResource(ZoroOnigashimaEntity entity) { return new ResourceLocation("minepiece", "animations/zoro_onigashima.animation.json"); }
    @Override public ResourceLocation getModelResource(ZoroOnigashimaEntity entity) { return new ResourceLocation("minepiece", "geo/zoro_onigashima.geo.json"); }
    @Override public ResourceLocation getTextureResource(ZoroOnigashimaEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
