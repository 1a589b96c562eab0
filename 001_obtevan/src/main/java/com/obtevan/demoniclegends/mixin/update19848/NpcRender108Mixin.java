/*
 * Gives ForestClient108 first chance at every entity render on the client: the dispatcher's render
 * arguments are forwarded unchanged, and when renderNpc reports that it drew the entity itself,
 * the dispatcher's own render is cancelled so the entity is not drawn twice.
 */
package com.obtevan.demoniclegends.mixin.update19848;

import com.obtevan.demoniclegends.update19848.client.ForestClient108;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityRenderDispatcher.class, remap = false)
/**
 * Update Anchor: Skips the native render when ForestClient108 has rendered the entity itself.
 *
 * Finite target list:
 * - EntityRenderDispatcher#render(Entity,double,double,double,float,float,PoseStack,MultiBufferSource,int)
 */
public abstract class NpcRender108Mixin {
	/**
	 * m_114384_ is the runtime name of the render method, used as-is because remap is false.
	 */
	@Inject(method = "m_114384_", at = @At("HEAD"), cancellable = true)
	private void render(Entity entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
		if (ForestClient108.renderNpc(entity, x, y, z, yaw, partial, pose, buffer, light))
			ci.cancel();
	}
}
