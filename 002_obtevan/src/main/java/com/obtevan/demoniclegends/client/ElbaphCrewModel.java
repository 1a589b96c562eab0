/*
 * Shared GeckoLib model for the crew entities. Each resource path is built from the entity's
 * profile id, so one class serves every crew member. For example, an id of abc gives
 * geo/elbaph_abc.geo.json, textures/entity/elbaph_abc.png and
 * animations/elbaph_abc.animation.json.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.elbaph.ElbaphCrewMember;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public final class ElbaphCrewModel<T extends LivingEntity & GeoAnimatable & ElbaphCrewMember>
        extends GeoModel<T> {
    /**
     * Builds a new ResourceLocation on every call. The id must contain only characters that a
     * ResourceLocation path accepts, or construction throws.
     */
    private ResourceLocation resource(T entity, String folder, String suffix) {
        return new ResourceLocation("demoniclegends",
                folder + "elbaph_" + entity.elbaphProfile().id + suffix);
    }

    @Override public ResourceLocation getModelResource(T entity) {
        return resource(entity, "geo/", ".geo.json");
    }

    @Override public ResourceLocation getTextureResource(T entity) {
        return resource(entity, "textures/entity/", ".png");
    }

    @Override public ResourceLocation getAnimationResource(T entity) {
        return resource(entity, "animations/", ".animation.json");
    }
}
