/*
 * Squashes an entity's rendered model when ExpansionClient.squash gives a factor below 1. At the
 * start of m_114384_ the hook pushes the pose stack, rotates by squashYaw, scales, and rotates
 * back. A RETURN hook pops the stack again. Both hooks compute the factor from the same entity and
 * partial tick, which is what pairs each push with a pop.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.client.ExpansionClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityRenderDispatcher.class, remap = false)
public abstract class DawnSquashRenderMixin {
	@Inject(method = "m_114384_", at = @At("HEAD"), require = 1)
	private void squash(Entity entity, double camX, double camY, double camZ, float yaw, float partialTicks,
			PoseStack poseStack, MultiBufferSource buffer, int lightLevel, CallbackInfo callback) {
		float squash = ExpansionClient.squash(entity, partialTicks);
		if (squash < 1.0F) {
			// m_85836_ pushes a pose, which must be balanced by the m_85849_ in restore.
			poseStack.m_85836_();
			float squashYaw = ExpansionClient.squashYaw(entity);
			// Rotating into the squash yaw, scaling, then rotating back makes the scale act along
			// the squash direction rather than the world axes.
			poseStack.m_252781_(new Quaternionf().rotationY(squashYaw));
			// Example: squash 0.5 gives X scale 0.5 and Z scale 1 + 0.5 × 0.16 = 1.08, while a
			// factor of 1 never reaches here.
			poseStack.m_85841_(squash, 1.0F, 1.0F + (1.0F - squash) * 0.16F);
			poseStack.m_252781_(new Quaternionf().rotationY(-squashYaw));
		}
	}

	@Inject(method = "m_114384_", at = @At("RETURN"), require = 1)
	private void restore(Entity entity, double camX, double camY, double camZ, float yaw, float partialTicks,
			PoseStack poseStack, MultiBufferSource buffer, int lightLevel, CallbackInfo callback) {
		// The factor is computed again, so the pop happens only when squash returns the same
		// below-1 value it returned at HEAD.
		if (ExpansionClient.squash(entity, partialTicks) < 1.0F) poseStack.m_85849_();
	}
}
