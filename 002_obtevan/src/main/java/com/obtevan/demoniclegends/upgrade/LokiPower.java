/*
 * Handles every hurt event at lowest priority. It checks whether the source's causing or direct
 * entity acts for Loki, and which player's bounty applies, and these two answers can differ. Loki
 * actions against friends are cancelled outright unless the causing entity is a Player. Otherwise,
 * Loki actions are cut to 0.6 and any bounty owner multiplies the damage by scale.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scales damage from Loki and from Loki-form players by the owning player's
 * bounty, and keeps non-player Loki attacks off his friends.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiPower {
	/**
	 * NaN, infinite and negative bounties count as 0. A bounty of 1,500,000 gives 1.5e9 / 3e9 =
	 * 0.5, a factor of 1.5. The cap of 2.25 is reached at a bounty of 3,750,000.
	 */
	public static double scale(double bounty) {
		double finite = Double.isFinite(bounty) ? Math.max(0, bounty) : 0;
		return 1 + Math.min(1.25, Math.max(0, finite * 1000) / 3.0E9D);
	}
	/**
	 * Form kind 2 counts here but not in loki, so such a player's bounty scales damage without the
	 * 0.6 Loki cut. Projectiles recurse through m_19749_ until a player, a Loki or null is
	 * reached.
	 */
	private static ServerPlayer owner(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			FruitForms.State form = FruitForms.state(player);
			if (form != null && (form.kind() == 8 || form.kind() == 2)) return player;
			if (Possession.actor(player) instanceof LegendEntity possessed
					&& possessed.profile() == Profile.LOKI) return player;
		}
		if (entity instanceof LegendEntity legend && legend.profile() == Profile.LOKI
				&& legend.avatarOwner() instanceof ServerPlayer avatarOwner) return avatarOwner;
		if (entity instanceof Projectile projectile) return owner(projectile.m_19749_());
		return null;
	}
	/**
	 * Broader than owner: any Loki-profile LegendEntity counts even with no player behind it. A
	 * non-Loki LegendEntity counts when its avatarOwner passes this same check, and players also
	 * count through LokiStyle.active.
	 */
	private static boolean loki(Entity entity) {
		if (entity instanceof LegendEntity loki) {
			if (loki.profile() == Profile.LOKI) return true;
			return loki.avatarOwner() != null && loki(loki.avatarOwner());
		}
		if (entity instanceof ServerPlayer player) {
			FruitForms.State form = FruitForms.state(player);
			return form != null && form.kind() == 8 || Possession.actor(player)
					instanceof LegendEntity possessed && possessed.profile() == Profile.LOKI
					|| LokiStyle.active(player);
		}
		return entity instanceof Projectile projectile && loki(projectile.m_19749_());
	}
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void damage(LivingHurtEvent event) {
		// The causing entity's owner is tried first, and the direct entity's owner only when that
		// yields null.
		ServerPlayer bountyOwner = owner(event.getSource().m_7639_());
		if (bountyOwner == null) bountyOwner = owner(event.getSource().m_7640_());
		Entity attacker = event.getSource().m_7639_();
		Entity direct = event.getSource().m_7640_();
		boolean lokiAction = loki(attacker) || loki(direct);
		// Loki's attacks spare his friends unless a player dealt them.
		if (lokiAction && !(attacker instanceof Player) && LokiRelations.friend(event.getEntity())) {
			event.setCanceled(true);
			return;
		}
		if (bountyOwner == null && !lokiAction) return;
		// With no bounty owner, 10 damage from a Loki becomes 6. With an owner at a scale of 1.5,
		// it becomes 10 * 0.6 * 1.5 = 9.
		double incoming = lokiAction ? 0.6D : 1.0D;
		if (bountyOwner != null) {
			var variables = bountyOwner.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY);
			double bounty = variables.map(value -> value.PlayerBounty).orElse(0.0D);
			incoming *= scale(bounty);
		}
		event.setAmount((float) (event.getAmount() * incoming));
	}
}
