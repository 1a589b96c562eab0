/*
 * Per-tick server logic for Cthulhu controllers and Davy Jones, called with a LivingTickEvent.
 * Live entities with an active controller get water handling first, and players end there: aquatic
 * players have an ability flag cleared, others keep fruit flight. A Davy Jones that is not an
 * avatar switches between forms, with the timer kept as DavyFormUntil19522 in persistent data. It
 * enters Cthulhu form when not disabled, targeting an enemy and at or below 30% health, and holds
 * it for 400 ticks. darkness hands the power to AbyssCombat19536 for Davy Jones only.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.NativeFruitFlight;
import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.davy19519.DavyRuntime19519;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEvent;

/** Per-tick handling of Cthulhu controllers and Davy Jones's switch between Davy and Cthulhu forms. */
public final class DavyForms19522 {
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// Client-side and dead entities are skipped.
		if (entity.m_9236_().f_46443_ || !entity.m_6084_()) return;
		if (CthulhuController19518.active(entity)) {
			CthulhuController19518.water(entity);
			if (entity instanceof ServerPlayer player) {
				if (CthulhuController19518.aquatic(player)) player.m_150110_().f_35935_ = false;
				else NativeFruitFlight.maintain(player);
				return;
			}
		}
		if (!(entity instanceof DavyJonesEntity19518 davy) || CthulhuController19518.avatar(entity)) return;
		CompoundTag data = entity.getPersistentData(); long now = entity.m_9236_().m_46467_();
		if (CthulhuController19518.form(entity)) {
			// Sets the timer on the first tick it is missing. Entered at game time 1000, the
			// earliest return is 1400.
			if (!data.m_128441_("DavyFormUntil19522")) data.m_128356_("DavyFormUntil19522", now + 400);
			// Back to Davy once the form time is over and health is above 30%.
			if (entity.m_21223_() > entity.m_21233_()*.30f && now >= data.m_128454_("DavyFormUntil19522") && !DavyRuntime19519.casting(entity)) {
				DavyRuntime19519.stop(entity); MinePieceBridge.clearAction(entity); davy.setTexture("newera_davy19518"); data.m_128473_("DavyFormUntil19522"); return;
			}
			// While the form holds, water handling runs each tick and nothing below does.
			CthulhuController19518.water(entity); return;
		}
		// Entry uses ≤ 30% and return needs > 30%. With max health 200, entry happens at 60 and
		// return needs health above 60, so the mob must heal first.
		if (!Combat19522.disabled(davy) && Combat19522.enemy(davy, davy.m_5448_()) && entity.m_21223_() <= entity.m_21233_()*.30f) {
			DavyRuntime19519.stop(entity); MinePieceBridge.clearAction(entity); davy.setTexture("newera_cthulhu19518"); data.m_128356_("DavyFormUntil19522", now + 400); CthulhuController19518.water(entity);
		}
	}

	/** Handles the darkness power for Davy Jones; returns false for any other entity. */
	public static boolean darkness(LevelAccessor level, Entity entity) {
		if (!(entity instanceof DavyJonesEntity19518)) return false;
		// AbyssCombat19536.tick runs only when this level check is false; true is returned either
		// way, claiming the power.
		if (!level.m_5776_()) AbyssCombat19536.tick(entity);
		return true;
	}

	private DavyForms19522() {}
}
