/*
 * Movement helpers tied to an active Cthulhu state. active accepts entities flagged by
 * Bounds152.special, plus Davy Jones or players whose controller state is active. core builds a
 * fixed box around a point, and steer pushes a mob horizontally toward a centre until it is close.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.update19880.Bounds152;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CthulhuPhysics19527 {
	public static boolean active(Entity entity) {
		if (Bounds152.special(entity))
			return true;
		return (entity instanceof DavyJonesEntity19518 || entity instanceof Player)
				&& CthulhuController19518.active(entity);
	}

	/**
	 * The box spans 4.5 blocks in x and z, centred on the point, and 8 blocks upward from the
	 * point's y.
	 */
	public static AABB core(Vec3 center) {
		return new AABB(center.f_82479_ - 2.25D, center.f_82480_, center.f_82481_ - 2.25D,
				center.f_82479_ + 2.25D, center.f_82480_ + 8.0D, center.f_82481_ + 2.25D);
	}

	public static void steer(Mob mob, Vec3 center) {
		// Mobs for which m_21525_ is true, or that AbyssCombat19536 reports as busy, are left
		// alone.
		if (mob.m_21525_() || AbyssCombat19536.busy(mob))
			return;
		Vec3 delta = center.m_82546_(mob.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
		// Stop steering within 8 blocks horizontally.
		if (delta.m_82556_() < 64.0D)
			return;
		// Horizontal speed is fixed at 0.23 per tick toward the centre, and the mob's vertical
		// velocity is kept.
		Vec3 velocity = delta.m_82541_().m_82490_(0.23D);
		mob.m_20256_(new Vec3(velocity.f_82479_, mob.m_20184_().f_82480_, velocity.f_82481_));
	}
}
