/*
 * Picks geometry, animation and texture for each DavyJonesEntity19518 by asking
 * CthulhuController19518.form whether the entity is in its giant form. In that form, geometry also
 * switches to a level-of-detail mesh when DavyClientHooks19519.lod says so. setCustomAnimations
 * then overrides the head bone while the synced animation is abyss_beam.
 */
package com.obtevan.demoniclegends.cthulhu19518.client;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.davy19519.client.DavyClientHooks19519;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Selects Cthulhu geometry, animation and texture from the entity's current form.
 */
public final class CthulhuModel19518 extends GeoModel<DavyJonesEntity19518> {
    private static ResourceLocation asset(String path) {
        return new ResourceLocation("demoniclegends", path);
    }

    private static final ResourceLocation NORMAL = asset("geo/davy_jones19518.geo.json");
    private static final ResourceLocation GIANT = asset("geo/cthulhu19518.geo.json");
    /**
     * LOD is drawn with GIANT_ANIM and GIANT_SKIN, because the animation and texture getters never
     * check lod.
     */
    private static final ResourceLocation LOD = asset("geo/cthulhu_lod19519.geo.json");

    private static final ResourceLocation NORMAL_ANIM = asset("animations/davy_jones19518.animation.json");
    private static final ResourceLocation GIANT_ANIM = asset("animations/cthulhu19518.animation.json");

    private static final ResourceLocation NORMAL_SKIN = asset("textures/entity/davy_jones19518.png");
    private static final ResourceLocation GIANT_SKIN = asset("textures/entity/cthulhu19518.png");

    @Override public ResourceLocation getModelResource(DavyJonesEntity19518 entity) {
        // The lod check only matters in the giant form; the normal form always uses NORMAL
        // geometry.
        if (!CthulhuController19518.form(entity)) {
            return NORMAL;
        }
        return DavyClientHooks19519.lod(entity) ? LOD : GIANT;
    }

    @Override public ResourceLocation getAnimationResource(DavyJonesEntity19518 entity) {
        return CthulhuController19518.form(entity) ? GIANT_ANIM : NORMAL_ANIM;
    }

    @Override public ResourceLocation getTextureResource(DavyJonesEntity19518 entity) {
        return CthulhuController19518.form(entity) ? GIANT_SKIN : NORMAL_SKIN;
    }

    @Override
    public void setCustomAnimations(DavyJonesEntity19518 entity, long instanceId, AnimationState<DavyJonesEntity19518> state) {
        // The superclass runs first so that the head rotation below is written after it and is the
        // value that remains.
        super.setCustomAnimations(entity, instanceId, state);

        // While firing the abyss beam the head follows the entity's pitch and head yaw.
        if ("abyss_beam".equals(entity.getSyncedAnimation())) {
            getBone("head").ifPresent(head -> {
                head.setRotX((float) Math.toRadians(-entity.m_146909_()));
                // Yaw is taken as the difference of the two yaw fields, negated and turned into
                // radians; if both are 30 degrees, the head's Y rotation is 0.
                head.setRotY((float) Math.toRadians(-(entity.f_20885_ - entity.f_20883_)));
            });
        }
    }
}
