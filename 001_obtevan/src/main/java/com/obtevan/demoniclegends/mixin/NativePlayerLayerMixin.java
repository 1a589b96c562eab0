/*
 * Hooks the head of onEventTriggered in two native render-event procedures and cancels it when
 * PlayerLayerPass.allowed rejects the event. Those layers are therefore drawn only for events the
 * pass accepts.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips these native render procedures for events that PlayerLayerPass
 * does not allow.
 */
@Mixin(
        targets = {
                "net.mcreator.minepiece.procedures.KleidersRenderEventProcedure",
                "net.mcreator.minepiece.procedures.KleidersRenderEventCharacterProcedure"
        },
        remap = false)
public abstract class NativePlayerLayerMixin {

    @Inject(method = "onEventTriggered", at = @At("HEAD"), cancellable = true, remap = false)
    private static void once(RenderLivingEvent<?, ?> event, CallbackInfo callback) {
        // Only this procedure's handling is skipped; the render event itself is not cancelled, so
        // other listeners still receive it.
        if (!PlayerLayerPass.allowed(event)) callback.cancel();
    }
}
