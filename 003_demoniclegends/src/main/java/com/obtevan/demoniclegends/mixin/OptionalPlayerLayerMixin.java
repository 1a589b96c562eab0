package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {"net.mcreator.hakminepiece.procedures.RenderCharcterProcedure",
		"net.mcreator.hakminepiece.procedures.RendererArmamentHakiProcedure",
		"net.mcreator.hakminepiece.procedures.RendererShealthProcedure",
		"net.mcreator.hakminepiece.procedures.RendrerItemProcedure",
		"net.mcreator.hakminepiece.procedures.RendererPlayerFormProcedure",
		"net.mcreator.hakminepiece.procedures.RendererBlackBeardProcedure"}, remap = false)
public abstract class OptionalPlayerLayerMixin {

	/**
	 * One gate for every optional player layer procedure: the render pass is skipped whenever PlayerLayerPass
	 * does not allow it for this event.
	 */
	private static void once(RenderLivingEvent<?, ?> event, CallbackInfo info) {
		// Cancelling skips the whole procedure for this event, so no layer is drawn.
		if (!PlayerLayerPass.allowed(event))
			info.cancel();
	}

}
