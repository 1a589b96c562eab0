/*
 * Guards the render-event handlers of both target procedures with PlayerLayerPass.allowed.
 * Whenever that check rejects the event, the handler is cancelled at its head and skips its
 * drawing for that pass; allowed events run the handler unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
		"net.mcreator.minepiece.procedures.KleidersRenderEventProcedure",
		"net.mcreator.minepiece.procedures.KleidersRenderEventCharacterProcedure"
}, remap = false)
public abstract class NativePlayerLayerMixin {
	@Inject(method = "onEventTriggered", at = @At("HEAD"), cancellable = true, remap = false)
	private static void once(RenderLivingEvent<?, ?> event, CallbackInfo callback) {
		if (!PlayerLayerPass.allowed(event))
			callback.cancel();
	}
}
