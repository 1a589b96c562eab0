/*
 * Lets TechniquePose19546 transform the pose stack before the player renderer's m_7523_ body runs,
 * using the partial tick as its time value.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.update19546.client.TechniquePose19546;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, remap = false)
public abstract class PlayerSpin19546Mixin {
    @Inject(method = "m_7523_(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V", at = @At("HEAD"))
    private void spin(AbstractClientPlayer player, PoseStack stack, float age, float body, float ticks, CallbackInfo ci) {
        // The callback is not cancellable, so the base method always runs afterwards on the same
        // stack, carrying whatever spin applied.
        TechniquePose19546.spin(player, stack, ticks);
    }
}
