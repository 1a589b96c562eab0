/*
 * Applies the same PlayerLayerPass.allowed gate to six render-event handlers in another mod's
 * procedure classes, cancelling each one at its head when the event is rejected. @Pseudo lets the
 * mixin name these classes as targets even when they are absent at load time, so the gate only
 * takes effect where they exist.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
		"net.mcreator.hakminepiece.procedures.RenderCharcterProcedure",
		"net.mcreator.hakminepiece.procedures.RendererArmamentHakiProcedure",
		"net.mcreator.hakminepiece.procedures.RendererShealthProcedure",
		"net.mcreator.hakminepiece.procedures.RendrerItemProcedure",
		"net.mcreator.hakminepiece.procedures.RendererPlayerFormProcedure",
		"net.mcreator.hakminepiece.procedures.RendererBlackBeardProcedure"
}, remap = false)
@Pseudo
public abstract class OptionalPlayerLayerMixin {
	@Inject(method = "onEventTriggered", at = @At("HEAD"), cancellable = true, remap = false)
	private static void once(RenderLivingEvent<?, ?> event, CallbackInfo callback) {
		if (!PlayerLayerPass.allowed(event))
			callback.cancel();
	}
}
