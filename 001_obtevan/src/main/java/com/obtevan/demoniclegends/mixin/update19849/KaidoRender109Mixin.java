/*
 * Hides Kaido on the client by vetoing whole render calls: every entity passing through the
 * dispatcher's render is checked with Kaido109.hidden, and a true answer cancels the call before
 * anything at all is drawn for it.
 */
package com.obtevan.demoniclegends.mixin.update19849;

import com.obtevan.demoniclegends.update19849.Kaido109;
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
 * Update Anchor: Prevents Kaido from rendering while Kaido109 reports it as hidden.
 *
 * Finite target list:
 * - EntityRenderDispatcher#render(Entity,double,double,double,float,float,PoseStack,MultiBufferSource,int)
 */
public abstract class KaidoRender109Mixin {
	@Inject(method = "m_114384_", at = @At("HEAD"), cancellable = true)
	private void hidden(Entity entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
		// A false answer leaves the render untouched; the check repeats on every render call, so
		// the entity shows again as soon as hidden turns false.
		if (Kaido109.hidden(entity))
			ci.cancel();
	}
}
