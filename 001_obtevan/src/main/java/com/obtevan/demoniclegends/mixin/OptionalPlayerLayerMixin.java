/*
 * Applies the same PlayerLayerPass filter used for the native render procedures to six render
 * procedures of the optional Hakminepiece mod. @Pseudo lets the mixin name target classes that may
 * be absent. Each onEventTriggered is cancelled at its head when PlayerLayerPass.allowed rejects
 * the event.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the PlayerLayerPass filter to the optional Hakminepiece render
 * procedures, when that mod is present.
 */
@Pseudo
@Mixin(
        targets = {
                "net.mcreator.hakminepiece.procedures.RenderCharcterProcedure",
                "net.mcreator.hakminepiece.procedures.RendererArmamentHakiProcedure",
                "net.mcreator.hakminepiece.procedures.RendererShealthProcedure",
                "net.mcreator.hakminepiece.procedures.RendrerItemProcedure",
                "net.mcreator.hakminepiece.procedures.RendererPlayerFormProcedure",
                "net.mcreator.hakminepiece.procedures.RendererBlackBeardProcedure"
        },
        remap = false)
public abstract class OptionalPlayerLayerMixin {

    @Inject(method = "onEventTriggered", at = @At("HEAD"), cancellable = true, remap = false)
    private static void once(RenderLivingEvent<?, ?> event, CallbackInfo callback) {
        // This is the same check as in the native mixin, so an event the pass rejects is skipped
        // by both sets of layers alike.
        if (!PlayerLayerPass.allowed(event)) callback.cancel();
    }
}
