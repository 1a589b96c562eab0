/*
 * Pins the world's chained loki entity to the fixed point and yaw held in Rules79. migrate moves
 * it once, when ElbafChains reports it chained and Residents78 reports the area ready, and stamps
 * ElbaphPlacementVersion 30. facing then keeps restoring the yaw on entities that carry that
 * stamp.
 */
package com.obtevan.demoniclegends.update19820;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19819.Residents78;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public final class Prisoner79 {
	public static void anchor(LegendEntity loki) {
		loki.m_7678_(Rules79.LOKI_X, Rules79.LOKI_Y, Rules79.LOKI_Z, Rules79.LOKI_YAW, 0.0F);
		// Every rotation field gets the same yaw, so no part keeps its old facing after the move.
		loki.f_20883_ = Rules79.LOKI_YAW;
		loki.f_20884_ = Rules79.LOKI_YAW;
		loki.f_20885_ = Rules79.LOKI_YAW;
		loki.f_20886_ = Rules79.LOKI_YAW;
		loki.m_5616_(Rules79.LOKI_YAW);
		CompoundTag persistent = loki.getPersistentData();
		persistent.m_128347_("NewEraChainX189", Rules79.LOKI_X);
		persistent.m_128347_("NewEraChainY189", Rules79.LOKI_Y);
		persistent.m_128347_("NewEraChainZ189", Rules79.LOKI_Z);
		// Version 30 is the stamp that both migrate and facing compare against.
		persistent.m_128405_("ElbaphPlacementVersion", 30);
	}

	public static void migrate(LegendEntity loki) {
		if (!(loki.m_9236_() instanceof ServerLevel level) || !ChainedRuntime78.worldLoki(loki) || !ElbafChains.chained(loki))
			return;
		// Entities that are already stamped are skipped, so the move happens only once per entity.
		if (loki.getPersistentData().m_128451_("ElbaphPlacementVersion") >= 30) return;
		if (!Residents78.ready(level, (int) Rules79.LOKI_X, (int) Rules79.LOKI_Z, 64)) return;
		anchor(loki);
	}

	public static void facing(LegendEntity loki) {
		if (!ChainedRuntime78.worldLoki(loki) || loki.getPersistentData().m_128451_("ElbaphPlacementVersion") < 30) return;
		// Each value is rewritten only when it drifts more than 0.001 from the target, which
		// avoids needless updates every call.
		if (Math.abs(loki.m_146908_() - Rules79.LOKI_YAW) > 0.001)
			loki.m_146922_(Rules79.LOKI_YAW);
		if (Math.abs(loki.f_20883_ - Rules79.LOKI_YAW) > 0.001) {
			loki.f_20883_ = Rules79.LOKI_YAW;
			loki.f_20884_ = Rules79.LOKI_YAW;
		}
		if (Math.abs(loki.f_20885_ - Rules79.LOKI_YAW) > 0.001)
			loki.m_5616_(Rules79.LOKI_YAW);
	}

	private Prisoner79() {
	}
}
