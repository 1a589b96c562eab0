/*
 * Runs last on each server-side hurt event and cuts damage to 60%, capped at 80, or at 100 when
 * the direct source carries the NewEraGalaxy175 flag. The cut applies when either damage source
 * resolves to one of the two Garp types. owner follows an OWNER_UUID string in persistent data to
 * a loaded entity.
 */
package com.obtevan.demoniclegends.balance;

import java.util.UUID;

import net.mcreator.minepiece.entity.MonkeyDGarp2Entity;
import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reduces and caps damage dealt by Garp or by entities owned by Garp.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GarpBalance {
	public static boolean garp(Entity entity) {
		return entity instanceof MonkeyDGarpEntity || entity instanceof MonkeyDGarp2Entity;
	}

	/**
	 * Returns the input itself for Garp, off-server, for an empty or malformed UUID, or for an
	 * unresolved entity, so a lookup that fails never yields null for non-null input.
	 */
	public static Entity owner(Entity entity) {
		if (entity == null) return null;
		if (garp(entity)) return entity;
		if (!(entity.m_9236_() instanceof ServerLevel level)) return entity;
		String uuid = entity.getPersistentData().m_128461_("OWNER_UUID");
		if (uuid.isEmpty()) return entity;
		try {
			Entity resolved = level.m_8791_(UUID.fromString(uuid));
			return resolved == null ? entity : resolved;
		} catch (IllegalArgumentException ignored) {
			return entity;
		}
	}

	/**
	 * Lowest priority lets this cap apply after other handlers change the amount; 200 damage
	 * becomes 120 and is then capped to 80.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void hurt(LivingHurtEvent event) {
		if (event.isCanceled() || event.getAmount() <= 0.0F
				|| event.getEntity().m_9236_().f_46443_) return;
		Entity source = event.getSource().m_7640_();
		Entity raw = owner(source);
		// Checks the direct source's owner first and falls back to the other source's owner when
		// the first is not Garp.
		Entity actor = garp(raw) ? raw : owner(event.getSource().m_7639_());
		if (!garp(actor)) return;
		float multiplier = source != null && source.getPersistentData().m_128471_("NewEraGalaxy175")
				? 100.0F : 80.0F;
		event.setAmount(Math.min(event.getAmount() * 0.60F, multiplier));
	}

	private GarpBalance() {}
}
