/*
 * Attaches race layers to every player renderer as it is built: the handler runs at the end of the
 * constructor, once per renderer instance and for both the slim and wide skin variants, and passes
 * the finished renderer to RaceVisuals1985.attach.
 */
package com.obtevan.demoniclegends.mixin.update1985;

import com.obtevan.demoniclegends.update1985.client.RaceVisuals1985;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, remap = false)
/**
 * Update Anchor: Adds race layers after the player renderer is constructed.
 *
 * Finite target list:
 * - PlayerRenderer#PlayerRenderer(Context,boolean)
 */
public abstract class PlayerRaceLayersMixin {
	/**
	 * Running at TAIL means the renderer's own setup has finished before attach sees it.
	 */
	@Inject(method = "<init>(Lnet/minecraft/client/renderer/entity/EntityRendererProvider$Context;Z)V", at = @At("TAIL"))
	private void raceLayers(EntityRendererProvider.Context context, boolean slim, CallbackInfo ci) {
		RaceVisuals1985.attach((PlayerRenderer) (Object) this);
	}
}
