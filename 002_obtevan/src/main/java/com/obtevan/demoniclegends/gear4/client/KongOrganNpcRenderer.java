/*
 * Renders KongFistEntity at 2.0 scale through KongFistModel, so the arm geometry follows
 * isLeftArm, and sets the inherited f_114477_ field to 0. For rotation it passes the entity's
 * m_146908_ in place of the rotationYaw argument, then adds an X rotation by the negated
 * m_146909_, as KongGunNpcRenderer does.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.gear4.entity.KongFistEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.joml.Quaternionf;

public final class KongOrganNpcRenderer extends CachedGeoRenderer<KongFistEntity> {
    public KongOrganNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new KongFistModel());
        withScale(2.0f);
        this.f_114477_ = 0.0f;
    }

    @Override
    protected void applyRotations(KongFistEntity entity, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick) {
        super.applyRotations(entity, poseStack, ageInTicks, entity.m_146908_(), partialTick);
        poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(-entity.m_146909_())));
    }
}
