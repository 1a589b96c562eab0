/*
 * Runs one fist's strike through a Fenrir damage call while a thread-local names that fist, so a
 * lowest-priority damage listener can credit the result back to it. hit sets the thread-local
 * before the damage call and restores the previous value afterwards. applied acts only while the
 * thread-local is set, so it reacts only to damage events raised on the same thread during hit.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.gear5.BarrageHitScope;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Deals Bajrang fist hits through Fenrir damage and records the confirmed
 * hits and health damage on the striking fist.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BajrangStrike {
	/**
	 * Set only while hit runs, which lets the damage listener tell which fist caused the event.
	 */
	private static final ThreadLocal<BarrageFistEntity> FIST = new ThreadLocal<>();

	public static boolean hit(BarrageFistEntity fist, LivingEntity attacker, LivingEntity target) {
		if (!(attacker instanceof JoyboyEntity) || !KrakenArmsEntity.hostile(attacker, target))
			return false;
		// Saves any outer fist so a nested hit on the same thread restores it rather than clearing
		// it.
		BarrageFistEntity old = FIST.get();
		FIST.set(fist);
		boolean[] result = {false};
		try {
			// The lambda writes into a one-element array because a lambda cannot assign a local
			// variable.
			BarrageHitScope.run(target, 1, () -> result[0] = FenrirDamage.hit(attacker, target, 50f, 50f));
			return result[0];
		} finally {
			if (old == null)
				FIST.remove();
			else
				FIST.set(old);
		}
	}

	/**
	 * LOWEST priority lets every earlier listener cancel or zero the event before the amount is
	 * overwritten here.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void applied(LivingDamageEvent e) {
		BarrageFistEntity fist = FIST.get();
		if (fist == null || e.isCanceled() || e.getAmount() <= 0f)
			return;
		// Forces the damage to 50 whatever came in, then adds that 50 to the fist's totals; two
		// confirmed hits leave a count of 2 and 100 recorded damage.
		e.setAmount(50f);
		CompoundTag data = fist.getPersistentData();
		data.m_128405_("BajrangConfirmedHits189", data.m_128451_("BajrangConfirmedHits189") + 1);
		data.m_128350_("BajrangHealthDamage189", data.m_128457_("BajrangHealthDamage189") + e.getAmount());
	}

	private BajrangStrike() {
	}
}
