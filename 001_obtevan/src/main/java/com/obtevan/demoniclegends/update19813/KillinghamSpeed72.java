/*
 * Each server-side living tick, sets the SPEED modifier on Killingham entities and server players
 * through RaceModifier72.upsert. Whether they count as under Omen depends on the entity type: a
 * player needs the Kirin expiry key and OmenFruit71.active, and any other entity needs
 * OmenArmor.active. Either kind must also be alive.
 */
package com.obtevan.demoniclegends.update19813;

import com.obtevan.demoniclegends.update19812.OmenFruit71;
import com.obtevan.demoniclegends.update1989.OmenArmor;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps a movement speed modifier on Killingham and players, set while Omen is active and zero otherwise. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KillinghamSpeed72 {
	/**
	 * Fixed id passed to every upsert call, so all ticks address one modifier.
	 */
	public static final UUID SPEED = UUID.fromString("89d72bca-6f10-4b99-8f2d-198130000001");

	private KillinghamSpeed72() {
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().f_46443_) return;
		if (!(entity instanceof NativeHumans.Killingham
				|| entity instanceof ServerPlayer)) return;
		AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
		if (speed == null) return;
		// The literal matches OmenFruit71.UNTIL, so players who never cast skip the active()
		// check.
		boolean omen = entity.m_6084_() && (entity instanceof ServerPlayer player
				? player.getPersistentData().m_128441_("KirinOmenUntil19812")
						&& OmenFruit71.active(player)
				: OmenArmor.active(entity));
		// MULTIPLY_TOTAL multiplies the final value by 1 + amount, so 0.75 raises a speed of 0.1
		// to 0.175, and 0.0 leaves it unchanged.
		RaceModifier72.upsert(speed, SPEED, omen ? KillinghamRules72.OMEN_SPEED : 0.0,
				AttributeModifier.Operation.MULTIPLY_TOTAL);
	}
}
