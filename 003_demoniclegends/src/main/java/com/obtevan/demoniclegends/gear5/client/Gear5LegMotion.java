package com.obtevan.demoniclegends.gear5.client;

import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * The rubber "gear5_leg" of the Gear 5 models: shown only in Gear 5, where it bounces with a
 * squash and stretch, quick while walking and slow while standing.
 */
public final class Gear5LegMotion {
    /** Moving is read from the horizontal motion. */
    public static void pose(GeoModel<?> model, LivingEntity entity, boolean five, float partialTick) {
        pose(model, entity, five, partialTick, entity.m_20184_().m_82542_(1, 0, 1).m_82556_() > 1.0E-4D);
    }

    public static void pose(GeoModel<?> model, LivingEntity entity, boolean five, float partialTick, boolean moving) {
        CoreGeoBone leg = model.getAnimationProcessor().getBone("gear5_leg");
        if (leg == null) return;
        leg.setHidden(!five);
        leg.setChildrenHidden(!five);
        if (!five) return;
        // About 1.4 bounces a second while moving, a slow breath of 0.4 while standing.
        float phase = (entity.f_19797_ + partialTick) * (moving ? 0.45F : 0.12F);
        float bounce = (float) Math.sin(phase);
        float stretch = moving ? 0.16F : 0.05F;
        leg.setScaleY(leg.getScaleY() * (1.0F + stretch * bounce));
        // Volume is roughly kept: the leg thins as it stretches.
        leg.setScaleX(leg.getScaleX() * (1.0F - stretch * 0.5F * bounce));
        leg.setScaleZ(leg.getScaleZ() * (1.0F - stretch * 0.5F * bounce));
        if (moving) leg.setRotX(leg.getRotX() + 0.35F * (float) Math.sin(phase * 0.5F));
    }

    private Gear5LegMotion() {}
}
