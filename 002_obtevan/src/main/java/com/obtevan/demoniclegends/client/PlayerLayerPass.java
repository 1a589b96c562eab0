package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.kleiders.kleidersplayerrenderer.KleidersIgnoreCancel;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLivingEvent;

/**
 * Lets a player render pass through only for pre-render events of players whose
 * renderer is not marked {@link KleidersIgnoreCancel}, and only while the player
 * has no fruit form or a form of kind 9.
 */
public final class PlayerLayerPass {
	/**
	 * Returning true lets the pass go ahead.
	 */
	public static boolean allowed(RenderLivingEvent<?, ?> event) {
		if (!(event instanceof RenderLivingEvent.Pre)
				|| !(event.getEntity() instanceof Player)
				|| event.getRenderer() instanceof KleidersIgnoreCancel)
			return false;
		FruitForms.State form = FruitForms.state(event.getEntity());
		// Kind 9 is the only form that still allows the pass.
		return form == null || form.kind() == 9;
	}
}
