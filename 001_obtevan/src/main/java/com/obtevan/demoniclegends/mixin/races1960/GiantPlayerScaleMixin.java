/*
 * Passes every LivingEntityRenderer.m_7392_ call to RaceRender74.apply with the entity and its
 * PoseStack before the original method draws anything.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.update19815.client.RaceRender74;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntityRenderer.class, remap = false)
public abstract class GiantPlayerScaleMixin {
	@Inject(method = "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"))
	private void giantScale(LivingEntity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
		// Because this runs at HEAD, whatever apply does to pose is already in place when the
		// original method starts using it. The injector never cancels, so rendering always
		// continues.
		RaceRender74.apply(entity, pose);
	}
}
