/*
 * Draws the bullet entity through the CachedGeoRenderer base with a BulletModel. It sets the
 * inherited f_114477_ field to 1.5, takes its render type from the texture it is given, and turns
 * off the death tilt.
 */
package com.obtevan.demoniclegends.bullet.client;

import com.obtevan.demoniclegends.bullet.DouglasBulletEntity;
import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class BulletRenderer extends CachedGeoRenderer<DouglasBulletEntity> {
    public BulletRenderer(EntityRendererProvider.Context context) {
        super(context, new BulletModel());
        f_114477_ = 1.5f;
    }

    @Override
    public RenderType getRenderType(DouglasBulletEntity entity, ResourceLocation texture,
                                    MultiBufferSource source, float partialTick) {
        // The texture passed in is BulletModel's single texture, so every bullet uses the same
        // render type.
        return RenderType.m_110458_(texture);
    }

    @Override
    protected float getDeathMaxRotation(DouglasBulletEntity entity) {
        // A maximum death rotation of zero keeps the body upright while the entity dies.
        return 0;
    }
}
