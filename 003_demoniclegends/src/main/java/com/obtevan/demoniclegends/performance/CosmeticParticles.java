/*
 * Sends particles only as far as a per-level BurstBudget(192, 48, 24) allows for the m_46467_ tick
 * and the position's cell. It returns what m_8767_ reports, or 0 when the request is refused.
 */
package com.obtevan.demoniclegends.performance;

import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

/** Budgeted particle sending, shared per level. */
public final class CosmeticParticles {
	private static final WeakHashMap<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();

	public static int send(ServerLevel level, ParticleOptions particle, double x, double y,
			double z, int count, double dx, double dy, double dz, double speed) {
		// Summing the values means a NaN or infinity in any one of them fails the finite check.
		if (count < 0 || !Double.isFinite(x + y + z + dx + dy + dz + speed))
			return 0;
		// count==0 is Minecraft's directional-particle marker, not a zero-particle effect.
		int cost = count == 0 ? 1 : count;
		int granted = BUDGETS
				.computeIfAbsent(level, ignored -> new BurstBudget(192, 48, 24))
				.grant(level.m_46467_(), BurstBudget.cell(x, y, z), cost);
		if (granted == 0)
			return 0;
		// A partial grant shrinks the count; for example, asking for 30 with 10 granted sends 10.
		// A zero count costs one unit but is sent as zero.
		return level.m_8767_(particle, x, y, z, count == 0 ? 0 : granted, dx, dy, dz, speed);
	}

	private CosmeticParticles() {
	}
}
