// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.GunkoModel (the GeckoLib model of its Gunko mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class GunkoModel extends GeoModel<GunkoEntity> {
    @Override public ResourceLocation getAnimationResource(GunkoEntity entity) { return new ResourceLocation("minepiece", "animations/gunko.animation.json"); }
    @Override public ResourceLocation getModelResource(GunkoEntity entity) { return new ResourceLocation("minepiece", "geo/gunko.geo.json"); }
    @Override public ResourceLocation getTextureResource(GunkoEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
