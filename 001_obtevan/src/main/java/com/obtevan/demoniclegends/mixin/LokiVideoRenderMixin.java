/*
 * Draws LokiVideoFx at the start of LegendRenderer.render for every LegendEntity, before the
 * renderer's own drawing, with the same pose stack and buffer source. The time and light arguments
 * are not passed on, and whether any effect applies is left to LokiVideoFx.render.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.LegendRenderer;
import com.obtevan.demoniclegends.client.LokiVideoFx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendRenderer.class, remap = false)
public abstract class LokiVideoRenderMixin {
    @Inject(method = "render(Lcom/obtevan/demoniclegends/LegendEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"))
    private void fx(LegendEntity entity, float time, float partial, PoseStack pose,
            MultiBufferSource buffer, int light, CallbackInfo info) {
        LokiVideoFx.render(entity, partial, pose, buffer);
    }
}
