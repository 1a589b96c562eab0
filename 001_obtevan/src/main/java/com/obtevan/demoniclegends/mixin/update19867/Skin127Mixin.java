/*
 * Replaces a client player's skin texture with a fixed Nika texture whenever FormState127.nika
 * holds for that player.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.FormState127;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractClientPlayer.class, remap = false)
public abstract class Skin127Mixin {
    /**
     * Built once when the class loads and shared by every player. The path points into the
     * demoniclegends namespace.
     */
    private static final ResourceLocation NIKA = new ResourceLocation("demoniclegends", "textures/entity/nika_skin127.png");

    @Inject(method = "m_108560_()Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void skin(CallbackInfoReturnable<ResourceLocation> callback) {
        // The cast through Object is how the mixin reaches the target instance. Players that fail
        // the check keep the vanilla lookup.
        if (FormState127.nika((AbstractClientPlayer) (Object) this)) callback.setReturnValue(NIKA);
    }
}
