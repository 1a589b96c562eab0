/*
 * Scales the whole player model uniformly at the start of PlayerRenderer.m_7546_ for players
 * accepted by LokiSkinRule.player, using the factor from LokiSkinRule.scale.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19885.HybridSize157;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class LokiPlayerSkinRendererMixin {
    @Inject(method = "m_7546_(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;F)V", at = @At("HEAD"))
    private void scale(AbstractClientPlayer player, PoseStack pose, float partial, CallbackInfo info) {
        // HybridSize157.active wins: such players get no Loki scale at all, so the Loki factor is
        // never applied on top of that size rule.
        if (HybridSize157.active(player)) return;
        if (!LokiSkinRule.player(player)) return;
        float value = LokiSkinRule.scale();
        // Scaling the pose stack passed in composes with the transform already on top of it; a
        // value of 1.0 would leave the size unchanged.
        pose.m_85841_(value, value, value);
    }
}
