/*
 * On dimension change, logout, login and death, reset undoes a pending gravity change. When the
 * restore flag is set, it reapplies the saved value, sets f_19789_ to zero, deletes both keys and
 * zeroes SwordCastUntil19526.
 */
package com.obtevan.demoniclegends.update19546;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Restores saved gravity and clears the sword cast flag on dimension change, logout, login and death. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TechniqueCleanup19546 {
	private TechniqueCleanup19546() {
	}

	public static void reset(Entity entity) {
		CompoundTag data = entity.getPersistentData();

		// Missing booleans read as false, so entities without the flag are left untouched,
		// including their cast deadline.
		if (!data.m_128471_("SwordGravityRestore19546")) {
			return;
		}

		entity.m_20242_(data.m_128471_("SwordGravityOriginal19546"));
		entity.f_19789_ = 0.0F;
		data.m_128473_("SwordGravityOriginal19546");
		data.m_128473_("SwordGravityRestore19546");
		data.m_128356_("SwordCastUntil19526", 0L);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// Login also resets, so a flag saved with the player's data at logout is cleared on
		// return.
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		reset(event.getEntity());
	}
}
