// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.EnelModel (the GeckoLib model of its Enel mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.EnelEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class EnelModel extends GeoModel<EnelEntity> {
    @Override public ResourceLocation getAnimationResource(EnelEntity entity) { return new ResourceLocation("minepiece", "animations/ethanbaron_vnusjuro.animation.json"); }
    @Override public ResourceLocation getModelResource(EnelEntity entity) { return new ResourceLocation("minepiece", "geo/ethanbaron_vnusjuro.geo.json"); }
    @Override public ResourceLocation getTextureResource(EnelEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
