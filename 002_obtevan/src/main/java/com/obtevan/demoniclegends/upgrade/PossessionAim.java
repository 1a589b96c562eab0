/*
 * Finds the closest valid body along a 256-block ray from the player's eyes.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Picks the nearest possessable body along the player's line of sight. */
public final class PossessionAim {

	/**
	 * Candidates come from the ray's box grown by 4 and must be alive, supported, not controlled
	 * and not flagged LegendsPossessionBody. Each box is grown by 1 and scored by its hit distance
	 * along the ray, or 0 if the eye is inside it. The lowest score wins, and null means nothing
	 * was hit.
	 */
	public static LivingEntity target(ServerPlayer player, Entity imu) {
		Vec3 eye = player.m_146892_();
		Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(256));
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity candidate : player.m_284548_().m_6443_(
				LivingEntity.class, new AABB(eye, end).m_82400_(4.0),
				e -> e != player && e != imu && e.m_6084_() && Possession.supported(e)
						&& !Possession.controlled(e)
						&& !e.getPersistentData().m_128471_("LegendsPossessionBody"))) {
			AABB box = candidate.m_20191_().m_82400_(1.0);
			Optional<Vec3> hit = box.m_82371_(eye, end);
			double distance = box.m_82390_(eye) ? 0
					: hit.map(eye::m_82557_).orElse(Double.MAX_VALUE);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate;
			}
		}
		return best;
	}
}
