/*
 * cancel stops a living entity's ongoing attacks in several combat systems and resets its PRESS_Z
 * and skill persistent tags. roger asks RogerRotation19540 to choose a rotation for each
 * server-side Roger entity on ticks where f_19797_ is a multiple of five.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.combat19540.RogerRotation19540;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Combat cancellation and Roger's periodic rotation choice. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Combat89 {
	public static void cancel(LivingEntity entity) {
		// The two Luffy-only cleanups run only for LuffyWanoCountryEntity; every other step runs
		// for any entity.
		if (entity instanceof LuffyWanoCountryEntity luffy)
			GiantSlam.cancel(luffy);
		KrakenGatling.cancel(entity);
		ExpansionCombat.finish(entity);
		GumGumBarrages.finish(entity);
		if (entity instanceof LuffyWanoCountryEntity luffy)
			StandaloneGears.finish(luffy);
		CompoundTag data = entity.getPersistentData();
		data.m_128379_("PRESS_Z", false);
		data.m_128347_("skill", 0.0);
	}

	@SubscribeEvent
	public static void roger(LivingEvent.LivingTickEvent event) {
		// Client-side entities are skipped, so the rotation choice runs only on the server.
		if (event.getEntity() instanceof GolDRogerEntity roger && !roger.m_9236_().f_46443_
				&& roger.f_19797_ % 5 == 0)
			RogerRotation19540.choose(roger.m_9236_(), roger, 1.0, 0.0, 100.0);
	}

	private Combat89() {
	}
}
