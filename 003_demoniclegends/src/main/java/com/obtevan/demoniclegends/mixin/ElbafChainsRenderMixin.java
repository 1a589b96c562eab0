/*
 * Handles drawing a LegendEntity held by the Elbaf chains effect: when ElbafChains.chained holds,
 * ElbafChainsRenderer draws the entity and the callback is cancelled, otherwise the callback is
 * left as it is.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.LegendRenderer;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.client.ElbafChainsRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendRenderer.class, remap = false, priority = 2500)
public abstract class ElbafChainsRenderMixin {
    private void newera$mergedChains(LegendEntity entity, float pitch, float yaw, PoseStack stack,
                                     MultiBufferSource source, int light, CallbackInfo info) {
        // Only yaw, the pose stack, the buffer source and light reach the chains renderer; pitch
        // is not passed on.
        if (ElbafChains.chained(entity)) {
            ElbafChainsRenderer.render(entity, yaw, stack, source, light);
            info.cancel();
        }
    }
}
