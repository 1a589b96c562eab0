/*
 * Extends WhenEntityDieProcedure for a LOKI LegendEntity whose avatar() is false, and only where
 * level.m_5776_() is false. LokiEconomy.prepare runs first. Then, for a LivingDeathEvent, the
 * killer is resolved: a non-player source with an OWNER_UUID is swapped for the entity that tag
 * names. A resulting ServerPlayer who is not a crew ally is passed to legend.m_6710_. The original
 * procedure is never cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.LokiEconomy;
import com.obtevan.demoniclegends.upgrade.LokiRelations;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false, priority = 1900)
public abstract class LokiDeathRewardMixin {
	private static void credit(Event event, LevelAccessor level, double x, double y, double z, Entity entity, CallbackInfo callback) {
		if (!(entity instanceof LegendEntity legend) || legend.profile() != Profile.LOKI || legend.avatar() || level.m_5776_()) {
			return;
		}
		LokiEconomy.prepare(legend);
		// prepare has already run by this point, so it still happens for events that are not a
		// LivingDeathEvent.
		if (!(event instanceof LivingDeathEvent death)) {
			return;
		}
		Entity source = death.getSource().m_7639_();
		// The owner lookup only happens on a ServerLevel and for a non-null source that is not
		// already a player. The lookup can return any entity or none, and only a ServerPlayer
		// passes the next check.
		if (!(source instanceof ServerPlayer) && source != null && level instanceof ServerLevel server) {
			String owner = source.getPersistentData().m_128461_("OWNER_UUID");
			if (!owner.isEmpty()) {
				source = GetEntityByUUIDProcedure.execute(server, owner);
			}
		}
		if (source instanceof ServerPlayer player && !LokiRelations.crewAlly(legend, player)) {
			legend.m_6710_(player);
		}
	}
}
