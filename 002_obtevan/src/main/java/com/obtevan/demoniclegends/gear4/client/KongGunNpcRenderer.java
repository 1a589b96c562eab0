/*
 * Renders KongGunEntity with an inline GeckoLib model that always uses KongFistModel's right-arm
 * geometry, texture and animation. It draws at 3.25 scale with the inherited f_114477_ field set
 * to 0. For rotation it ignores the rotationYaw argument and passes the entity's own m_146908_ to
 * the superclass. It then adds a rotation about X by the negated m_146909_, converted from
 * degrees. That X rotation is applied after the superclass rotations, so it acts in the
 * already-turned frame.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.gear4.entity.KongGunEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

import software.bernie.geckolib.model.GeoModel;

public final class KongGunNpcRenderer extends CachedGeoRenderer<KongGunEntity> {
    public KongGunNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(KongGunEntity animatable) {
                return KongFistModel.RIGHT_ARM;
            }

            @Override
            public ResourceLocation getTextureResource(KongGunEntity animatable) {
                return KongFistModel.TEXTURE;
            }

            @Override
            public ResourceLocation getAnimationResource(KongGunEntity animatable) {
                return KongFistModel.ANIMATION;
            }
        });
        withScale(3.25f);
        this.f_114477_ = 0.0f;
    }

    @Override
    protected void applyRotations(KongGunEntity entity, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick) {
        super.applyRotations(entity, poseStack, ageInTicks, entity.m_146908_(), partialTick);
        poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(-entity.m_146909_())));
    }
}
