/*
 * Three hooks on the player renderer. At the head of m_7546_ (player, pose stack, partial tick),
 * the pose gets m_85841_ with 2 on each axis for players that HybridPlayer154.active accepts. At
 * the tail of m_117818_, model parts f_103374_ and f_103375_ have f_104207_ cleared for those
 * players. At the head of m_117775_, every call is passed to HybridLayer154.hand.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19882.HybridPlayer154;
import com.obtevan.demoniclegends.update19882.client.HybridLayer154;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Doubles the scale of players in the 1.54 hybrid form, hides their sleeve
 * layers and hands their hands to the clawed hand renderer.
 */
@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class PlayerHybrid154Mixin {
    @Inject(method = "m_7546_(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;F)V", at = @At("HEAD"))
    private void newera$hybridScale154(AbstractClientPlayer player, PoseStack pose,
            float partialTick, CallbackInfo callback) {
        // Applied at the head, so it acts on the pose stack before the original body draws with
        // it; non-hybrid players are untouched.
        if (HybridPlayer154.active(player)) pose.m_85841_(2F, 2F, 2F);
    }

    @Inject(method = "m_117818_(Lnet/minecraft/client/player/AbstractClientPlayer;)V", at = @At("TAIL"))
    @SuppressWarnings("unchecked")
    private void newera$scaledSleeves154(AbstractClientPlayer player, CallbackInfo callback) {
        if (HybridPlayer154.active(player)) {
            PlayerModel<AbstractClientPlayer> model =
                    ((PlayerRenderer) (Object) this).m_7200_();
            // Running at TAIL means these values replace whatever the original m_117818_ set, and
            // for non-hybrid players the original values stand.
            model.f_103374_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
        }
    }

    @Inject(method = "m_117775_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/model/geom/ModelPart;)V", at = @At("HEAD"))
    private void newera$clawedHands154(PoseStack pose, MultiBufferSource source, int light,
            AbstractClientPlayer player, ModelPart body, ModelPart arm, CallbackInfo callback) {
        // There is no active check here, so HybridLayer154.hand must decide per player. The arm
        // part is not passed on, and the original body still runs afterwards because nothing is
        // cancelled.
        HybridLayer154.hand((PlayerRenderer) (Object) this, pose, source, light, player, body);
    }
}
