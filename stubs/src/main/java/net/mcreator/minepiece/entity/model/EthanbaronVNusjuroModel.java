// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.EthanbaronVNusjuroModel (the GeckoLib model of its EthanbaronVNusjuro mob).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class EthanbaronVNusjuroModel extends GeoModel<EthanbaronVNusjuroEntity> {
    @Override public ResourceLocation getAnimationResource(EthanbaronVNusjuroEntity entity) { return new ResourceLocation("minepiece", "animations/ethanbaron_vnusjuro.animation.json"); }
    @Override public ResourceLocation getModelResource(EthanbaronVNusjuroEntity entity) { return new ResourceLocation("minepiece", "geo/ethanbaron_vnusjuro.geo.json"); }
    @Override public ResourceLocation getTextureResource(EthanbaronVNusjuroEntity entity) { return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png"); }
}
