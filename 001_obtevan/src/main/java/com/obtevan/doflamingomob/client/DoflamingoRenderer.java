/*
 * Binds the mob to a GeckoLib renderer whose inner Model returns fixed model, texture and
 * animation paths under the doflamingomob namespace. DoflamingoMod.ClientEvents hands this
 * constructor to the renderer registration.
 */
package com.obtevan.doflamingomob.client;

import com.obtevan.doflamingomob.DoflamingoEntity;
import com.obtevan.doflamingomob.DoflamingoMod;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib model binding kept separate from entity mechanics. */
public final class DoflamingoRenderer extends GeoEntityRenderer<DoflamingoEntity> {
    /**
     * Sets f_114477_ to 0.5F after the super constructor has run.
     */
    public DoflamingoRenderer(EntityRendererProvider.Context context) { super(context, new Model()); this.f_114477_ = 0.5F; }

    public static final class Model extends GeoModel<DoflamingoEntity> {
        /**
         * Every instance gets the same paths, so these geo, texture and animation files must exist
         * at exactly these locations. The animation file must contain dof_coat_idle for the
         * entity's extra controller.
         */
        @Override public ResourceLocation getModelResource(DoflamingoEntity animatable) { return new ResourceLocation(DoflamingoMod.ID, "geo/doflamingo.geo.json"); }
        @Override public ResourceLocation getTextureResource(DoflamingoEntity animatable) { return new ResourceLocation(DoflamingoMod.ID, "textures/entity/doflamingo.png"); }
        @Override public ResourceLocation getAnimationResource(DoflamingoEntity animatable) { return new ResourceLocation(DoflamingoMod.ID, "animations/doflamingo-runtime.animation.json"); }
    }
}
