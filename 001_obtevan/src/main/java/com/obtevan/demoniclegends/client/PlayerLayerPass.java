package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;

/** Passes player pre-render events when the player has no fruit form or a kind 9 form. */
public final class PlayerLayerPass {
    public static boolean allowed(net.minecraftforge.client.event.RenderLivingEvent<?, ?> event) {
        // Only Pre events for players pass. Renderers marked KleidersIgnoreCancel never pass.
        if (!(event instanceof net.minecraftforge.client.event.RenderLivingEvent.Pre)
            || !(event.getEntity() instanceof net.minecraft.world.entity.player.Player)
            || event.getRenderer() instanceof com.kleiders.kleidersplayerrenderer.KleidersIgnoreCancel)
            return false;
        FruitForms.State state = FruitForms.state(event.getEntity());
        return state == null || state.kind() == 9;
    }
}
