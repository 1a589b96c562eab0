package com.obtevan.demoniclegends.mixin.update19830;

import com.obtevan.demoniclegends.update19830.client.Hue89;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.model.EntityHaoshokuHaki2Model;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Recolours the Haoshoku Haki entity texture by passing the model's chosen ResourceLocation
 * through Hue89.texture. The injection runs at every return of getTextureResource, so it sees the
 * original result and replaces it with whatever Hue89 returns.
 */
@Mixin(value = EntityHaoshokuHaki2Model.class, remap = false)
public abstract class HakiHue89Mixin {
    @Inject(method = "getTextureResource(Lnet/mcreator/minepiece/entity/EntityHaoshokuHaki2Entity;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), cancellable = true)
    private void hue(EntityHaoshokuHaki2Entity haki, CallbackInfoReturnable<ResourceLocation> callback) {
        // getReturnValue holds the texture the model picked, so Hue89 always works from that
        // result.
        callback.setReturnValue(Hue89.texture(callback.getReturnValue()));
    }
}
