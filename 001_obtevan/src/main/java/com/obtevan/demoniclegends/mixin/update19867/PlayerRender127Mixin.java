/*
 * Lets FormClient127 draw a player itself. At the head of PlayerRenderer's render method,
 * FormClient127.player receives the player, partial tick, pose stack, buffers and packed light,
 * and a true result cancels vanilla rendering.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.client.FormClient127;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class PlayerRender127Mixin {
    @Inject(method = "m_7392_(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true)
    private void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, CallbackInfo callback) {
        // When FormClient127.player returns false, vanilla rendering proceeds as normal. The yaw
        // argument is not passed on.
        if (FormClient127.player(player, partialTick, pose, buffers, packedLight)) callback.cancel();
    }
}
