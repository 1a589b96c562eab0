// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.CharlosModel (the GeckoLib model of its Charlos mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.CharlosEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class CharlosModel extends GeoModel<CharlosEntity> {
    @Override public ResourceLocation getAnimationResource(CharlosEntity entity) { return new ResourceLocation("minepiece", "animations/charlos.animation.json"); }
    @Override public ResourceLocation getModelResource(CharlosEntity entity) { return new ResourceLocation("minepiece", "geo/charlos.geo.json"); }
    @Override public ResourceLocation getTextureResource(CharlosEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
