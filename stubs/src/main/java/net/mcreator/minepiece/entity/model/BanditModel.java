// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.BanditModel (the GeckoLib model of its Bandit mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.BanditEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class BanditModel extends GeoModel<BanditEntity> {
    @Override public ResourceLocation getAnimationResource(BanditEntity entity) { return new ResourceLocation("minepiece", "animations/bandit.animation.json"); }
    @Override public ResourceLocation getModelResource(BanditEntity entity) { return new ResourceLocation("minepiece", "geo/bandit.geo.json"); }
    @Override public ResourceLocation getTextureResource(BanditEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
