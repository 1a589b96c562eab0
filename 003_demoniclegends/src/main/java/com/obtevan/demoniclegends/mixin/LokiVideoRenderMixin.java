/*
 * Hooks LegendRenderer so that LokiVideoFx.render draws extra effects with the same pose stack and
 * buffer source for each rendered LegendEntity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.LegendRenderer;
import com.obtevan.demoniclegends.client.LokiVideoFx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendRenderer.class, remap = false)
public abstract class LokiVideoRenderMixin {

    private void fx(LegendEntity entity, float speed, float spin, PoseStack pose,
                    MultiBufferSource buffer, int light, CallbackInfo info) {
        // Only spin, pose and buffer are forwarded, and there is no profile check, so any
        // filtering is up to LokiVideoFx.
        LokiVideoFx.render(entity, spin, pose, buffer);
    }
}
