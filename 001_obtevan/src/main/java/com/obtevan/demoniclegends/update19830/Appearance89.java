/*
 * Copies the FORM game rule into every server-side player's form_haoshoku variable on ticks where
 * f_19797_ is a multiple of 20, syncing only when the value changes. Rule values outside 0..7 and
 * players without variables are left alone.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19823.Haki82;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies the server's form rule to players once a second and syncs it. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Appearance89 {
	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// Client levels and 19 of every 20 counter values return early, so the rule is read at
		// most once per 20 ticks per entity.
		if (!(entity.m_9236_() instanceof ServerLevel level) || entity.f_19797_ % 20 != 0)
			return;
		if (entity instanceof ServerPlayer player) {
			int authoritative = level.m_46469_().m_46215_(Rules89.FORM);
			MinepieceModVariables.PlayerVariables data = Haki82.variables(player);
			// Rule 3 with a stored 3 sends nothing; a rule of -1 or 8 never overwrites the stored
			// form.
			if (data != null && authoritative >= 0 && authoritative <= 7 && data.form_haoshoku != authoritative) {
				data.form_haoshoku = authoritative;
				data.syncPlayerVariables(player);
			}
		}
	}

	private Appearance89() {
	}
}
