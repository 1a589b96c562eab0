package com.obtevan.demoniclegends.hak19525.client.renderer;

import com.obtevan.demoniclegends.hak19525.entity.RocksEntity;

import net.mcreator.minepiece.GenericItemLayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws Rocks with his own geometry, texture and animations, and the items in his hands. Used for
 * the spawned boss and for the rig of a Rocks style player.
 */
public class RocksRenderer extends GeoEntityRenderer<RocksEntity> {

    public RocksRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<RocksEntity>() {
            @Override public ResourceLocation getModelResource(RocksEntity entity) {
                return new ResourceLocation("demoniclegends", "geo/rocks.geo.json");
            }
            @Override public ResourceLocation getTextureResource(RocksEntity entity) {
                return new ResourceLocation("demoniclegends", "textures/entity/rocks.png");
            }
            @Override public ResourceLocation getAnimationResource(RocksEntity entity) {
                return new ResourceLocation("demoniclegends", "animations/rocks.animation.json");
            }
        });
        this.f_114477_ = 0.5F;
        addRenderLayer((GeoRenderLayer) new GenericItemLayer(this));
    }
}
