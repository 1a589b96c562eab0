/*
 * Counts the damage that a barrage fist actually lands. hit records the fist in a thread-local,
 * runs FenrirDamage.hit inside BarrageHitScope, and then restores the previous fist, so nested
 * calls unwind correctly. applied runs at lowest priority and adds to counters in that fist's
 * persistent data for each damage event seen while the fist is set.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.gear5.BarrageHitScope;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BajrangStrike {
	private static final ThreadLocal<BarrageFistEntity> FIST = new ThreadLocal<>();

	public static boolean hit(BarrageFistEntity fist, LivingEntity owner, LivingEntity victim) {
		BarrageFistEntity previous = FIST.get();
		FIST.set(fist);
		// A one-element array lets the lambda hand FenrirDamage.hit's result back out.
		boolean[] landed = { false };
		try {
			BarrageHitScope.run(victim, 1.0, () -> landed[0] = FenrirDamage.hit(owner, victim, 64.0F, 64.0F));
			return landed[0];
		} finally {
			if (previous == null)
				FIST.remove();
			else
				FIST.set(previous);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void applied(LivingDamageEvent event) {
		BarrageFistEntity fist = FIST.get();
		// Canceled events and amounts of zero or less are not counted. The hurt entity is not
		// checked, so any damage event on this thread during hit counts; two events of 10 and 6
		// give 2 hits and 16 damage.
		if (fist == null || event.isCanceled() || event.getAmount() <= 0.0F) {
			return;
		}
		CompoundTag data = fist.getPersistentData();
		data.m_128405_("BajrangConfirmedHits189", data.m_128451_("BajrangConfirmedHits189") + 1);
		data.m_128350_("BajrangHealthDamage189", data.m_128457_("BajrangHealthDamage189") + event.getAmount());
	}

	private BajrangStrike() {
	}
}
