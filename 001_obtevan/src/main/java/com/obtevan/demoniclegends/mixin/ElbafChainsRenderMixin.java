/*
 * Takes over rendering of LegendEntity instances that ElbafChains.chained reports as chained.
 * ElbafChainsRenderer draws them instead of LegendRenderer's normal render path.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.LegendRenderer;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.client.ElbafChainsRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendRenderer.class, remap = false, priority = 2500)
public abstract class ElbafChainsRenderMixin {
	@Inject(method = "render(Lcom/obtevan/demoniclegends/LegendEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true)
	private void newEra$mergedChains(LegendEntity legend, float yaw, float partialTicks, PoseStack stack, net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight, CallbackInfo callback) {
		// Only partial ticks, pose stack, buffers and packed light are passed on. The yaw argument
		// is not used by the replacement. Cancelling keeps the normal model from being drawn over
		// the chained one.
		if (ElbafChains.chained(legend)) {
			ElbafChainsRenderer.render(legend, partialTicks, stack, buffers, packedLight);
			callback.cancel();
		}
	}
}
