/*
 * Loki's water escape. A player with LokiStyle active who touches water opens a 100-tick window.
 * During it the rig beast is forced into dragon form, gravity is switched off, and the player is
 * pushed forward and upward. The player's prior no-gravity flag is saved, and the player tick
 * handler restores it and leaves dragon form once the window ends or the style stops. npc applies
 * a similar 80-tick escape to non-avatar Loki entities without saving a gravity flag.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiWater19527 {
	public static boolean escaping(ServerPlayer player) {
		// The comparison is strict, so escaping ends on the tick equal to the stored deadline.
		return player.getPersistentData().m_128454_("LokiWaterUntil19527") > player.m_9236_().m_46467_();
	}

	public static void follow(ServerPlayer player, LegendEntity beast) {
		if (!LokiStyle.active(player))
			return;
		var data = player.getPersistentData();
		if (player.m_20069_()) {
			// The flag is saved only when not already escaping, so later water ticks do not
			// overwrite it with the true that this code sets.
			if (!escaping(player))
				data.m_128379_("LokiWaterGravity19527", player.m_20068_());
			// Every tick spent in water pushes the deadline 100 ticks past the current tick.
			data.m_128356_("LokiWaterUntil19527", player.m_9236_().m_46467_() + 100L);
		}
		if (escaping(player)) {
			if (!beast.dragon()) {
				beast.finishExpansionAction();
				MinePieceBridge.clearAction(beast);
				beast.setDragonForm(true);
			}
			player.m_20242_(true);
			// The player moves at 0.25 along their horizontal look direction and rises 1.10 per
			// tick in water or 0.35 out of it.
			player.m_20256_(player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_()
					.m_82490_(0.25D).m_82520_(0.0D, player.m_20069_() ? 1.10D : 0.35D, 0.0D));
			// f_19789_ is zeroed on every escape tick.
			player.f_19789_ = 0.0F;
		}
	}

	public static void npc(LegendEntity beast) {
		// Runs only on the server, for living, non-avatar entities with the LOKI profile.
		if (beast.m_9236_().f_46443_ || beast.avatar() || beast.profile() != Profile.LOKI || !beast.m_6084_())
			return;
		var data = beast.getPersistentData();
		long now = beast.m_9236_().m_46467_();
		if (beast.m_20069_()) {
			if (!beast.dragon()) {
				beast.finishExpansionAction();
				MinePieceBridge.clearAction(beast);
				beast.setDragonForm(true);
			}
			data.m_128356_("LokiWaterUntil19527", now + 80L);
		}
		// Outside dragon form, gravity is turned back on and the deadline cleared, so the push
		// below needs dragon form.
		if (!beast.dragon()) {
			beast.m_20242_(false);
			data.m_128473_("LokiWaterUntil19527");
			return;
		}
		// NPCs get a stronger push than players: 0.35 horizontally and 1.15 upward in water or 0.4
		// out of it.
		if (data.m_128454_("LokiWaterUntil19527") > now) {
			beast.m_20242_(true);
			beast.m_20256_(beast.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_()
					.m_82490_(0.35D).m_82520_(0.0D, beast.m_20069_() ? 1.15D : 0.4D, 0.0D));
			beast.f_19789_ = 0.0F;
		}
	}

	@SubscribeEvent
	public static void player(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		var data = player.getPersistentData();
		// Since && binds tighter than ||, this returns when no escape is recorded or while the
		// style is active and still escaping. Cleanup therefore also runs if LokiStyle turns off
		// mid-escape.
		if (!data.m_128441_("LokiWaterUntil19527") || LokiStyle.active(player) && escaping(player))
			return;
		// Escape ended: restore gravity and leave dragon form.
		player.m_20242_(data.m_128471_("LokiWaterGravity19527"));
		data.m_128473_("LokiWaterUntil19527");
		data.m_128473_("LokiWaterGravity19527");
		// Dragon form is left only when a rig exists and is in dragon form, and ZoanForms.update
		// then runs for the new form.
		LegendEntity beast = LokiStyle.rig(player);
		if (beast != null && beast.dragon()) {
			beast.setDragonForm(false);
			ZoanForms.update(player, beast);
		}
	}
}
