/*
 * Supplies fixed GeckoLib geometry, texture and animation paths in the demoniclegends namespace
 * for the barrage fist. The same locations are returned whatever state the entity is in.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.joyboy.BarrageFistEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class BarrageFistModel extends GeoModel<BarrageFistEntity> {
  @Override
  public ResourceLocation getModelResource(BarrageFistEntity entity) {
    // These paths resolve under assets/demoniclegends/, so renaming any of the three files means
    // changing the matching path here.
    return new ResourceLocation("demoniclegends", "geo/joyboy_barrage_fist.geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(BarrageFistEntity entity) {
    return new ResourceLocation("demoniclegends", "textures/entity/joyboy_barrage_fist.png");
  }

  @Override
  public ResourceLocation getAnimationResource(BarrageFistEntity entity) {
    return new ResourceLocation("demoniclegends", "animations/joyboy_barrage_fist.animation.json");
  }
}
