/*
 * Hides selected entities on the client by cancelling the EntityRenderDispatcher method m_114384_
 * at its head whenever FruitFormClient.possessedOriginal reports the entity. The test runs once
 * per entity render call, so other entities drawn in the same frame are unaffected.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityRenderDispatcher.class, remap = false)
public abstract class PossessionRenderMixin {
    /**
     * The coordinates, rotation, partial tick, pose stack, buffers and light are taken only to
     * match the target descriptor. The decision depends on the entity alone, and nothing of that
     * call's body runs when it is cancelled.
     */
    @Inject(method = "m_114384_", at = @At("HEAD"), cancellable = true)
    private void legends$hideDormant(Entity entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight, CallbackInfo info) {
        // The dormant original body of a possession is not rendered
        if (FruitFormClient.possessedOriginal(entity)) info.cancel();
    }
}
