package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PlayerLayerPass;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the native layer pass for events PlayerLayerPass does not allow,
 * without touching the event's cancellation state.
 */
@Mixin(targets = {"net.mcreator.minepiece.procedures.KleidersRenderEventProcedure",
        "net.mcreator.minepiece.procedures.KleidersRenderEventCharacterProcedure"}, remap = false)
public abstract class NativePlayerLayerMixin {
    // Cancels only the procedure body; the render event itself is not cancelled.
    private static void once(RenderLivingEvent<?, ?> render, CallbackInfo info) {
        if (!PlayerLayerPass.allowed(render)) info.cancel();
    }
}
