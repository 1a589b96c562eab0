/*
 * Runs on every living tick for Loki-profile LegendEntity instances that are not dragons. It first
 * applies STEP_HEIGHT, and then, only on a ServerLevel, when Loki is not an avatar, has no m_5448_
 * result and is not held by IcePrison, reads OWNER_UUID from persistent data and resolves it to an
 * entity in that level. If that entity is a ServerPlayer on Loki's scoreboard team who is far
 * enough away, Loki is sent toward them.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Raises Loki's step height and, while he has no target, walks him back to a
 * crew-mate owner who is more than 24 blocks away.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiMovement {
	public static final float STEP_HEIGHT = 4.0F;

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof LegendEntity loki)
				|| loki.profile() != Profile.LOKI || loki.dragon()) return;
		// This runs before the server-only checks, so the step height is applied on both logical
		// sides.
		loki.m_274367_(STEP_HEIGHT);
		if (!(loki.m_9236_() instanceof ServerLevel level) || loki.avatar()
				|| loki.m_5448_() != null || IcePrison.frozen(loki)) return;
		String slot = loki.getPersistentData().m_128461_("OWNER_UUID");
		Entity owner;
		// An empty slot gives a null owner and nothing moves; a malformed OWNER_UUID makes
		// UUID.fromString throw, which ends the tick quietly.
		try {
			owner = slot.isEmpty() ? null : level.m_8791_(UUID.fromString(slot));
		} catch (IllegalArgumentException ignored) {
			return;
		}
		if (owner instanceof ServerPlayer player && LokiRelations.crewAlly(loki, player)
				&& loki.m_20280_(player) > 24.0D * 24.0D) {
			loki.m_21573_().m_5624_(player, 1.15D);
		}
	}
}
