/*
 * While LokiStyle is active, the player's base step height is set so that, together with Forge's
 * step height addition attribute, the total is 10. The previous value is saved once in persistent
 * data and restored when the style ends. The handler has no side check, so it runs wherever the
 * player tick fires.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiSteps19527 {
	/**
	 * Example: an attribute bonus of 0.4 gives a base of 9.6, so the total stays at 10.
	 */
	public static float base(double added) { return (float) (10.0D - added); }

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		var data = player.getPersistentData();
		if (LokiStyle.active(player)) {
			// Remember the original step height so it can be restored afterwards.
			if (!data.m_128441_("LokiOldStep19527"))
				data.m_128350_("LokiOldStep19527", player.m_274421_());
			AttributeInstance bonus = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
			// A missing attribute is treated as a bonus of 0, giving a base of exactly 10.
			player.m_274367_(base(bonus == null ? 0.0D : bonus.m_22135_()));
		} else if (data.m_128441_("LokiOldStep19527")) {
			player.m_274367_(data.m_128457_("LokiOldStep19527"));
			// The key is removed after restoring, so the next activation saves the current step
			// height again.
			data.m_128473_("LokiOldStep19527");
		}
	}
}
