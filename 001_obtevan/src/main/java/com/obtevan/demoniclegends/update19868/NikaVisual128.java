/*
 * Scales Nika-linked model geometry on the client, using the same checks as `NikaEffects128`.
 */
package com.obtevan.demoniclegends.update19868;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class NikaVisual128 {
    @SubscribeEvent
    public static void nativeArm(GeoRenderEvent.Entity.Pre event) {
        // A Gomu arm is scaled if it carries the marker modifier or if its owner chain resolves on
        // the client. The scale is a fixed factor.
        if (event.getEntity() instanceof EntityGomuArmEntity arm && (NikaEffects128.nativeArmMarked(arm) || NikaEffects128.owner(arm) != null)) {
            float scale = 7.13178F;
            event.getPoseStack().m_85841_(scale, scale, scale);
        }
    }

    /**
     * Applies `model(1.0F)`, so the stack scales by 1 unless the scene actor is in Nika form.
     */
    public static void mesh(PoseStack stack) {
        float scale = NikaEffects128.model(1.0F);
        stack.m_85841_(scale, scale, scale);
    }

    private NikaVisual128() {
    }
}
