/*
 * Applies RacePerformance74's model size to the pose stack for entities it marks as having a giant
 * body, passing the width for both horizontal axes and the height between them.
 */
package com.obtevan.demoniclegends.update19815.client;

import com.obtevan.demoniclegends.update19815.RacePerformance74;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;

public final class RaceRender74 {

    public static void apply(LivingEntity e, PoseStack pose) {
        if (!RacePerformance74.giantBody(e)) {
            return;
        }
        float width = RacePerformance74.modelWidth(e);
        pose.m_85841_(width, RacePerformance74.modelHeight(e), width);
    }

    private RaceRender74() {}
}
