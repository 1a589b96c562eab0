/*
 * Carves terrain with blasts along one or two paths parallel to a punch line from start to end.
 * Each path is shifted sideways and traced against block colliders, and a blast goes off where it
 * hits or at the path end when nothing is hit. Finishers fire two wider-spread, stronger blasts.
 */
package com.obtevan.demoniclegends.update1986;

import com.obtevan.demoniclegends.combat19538.InstantBlast19538;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PunchTerrain1986 {
	public static void pulse(LivingEntity owner, Vec3 start, Vec3 end, Vec3 forward, int ordinal, boolean finisher) {
		// Does nothing off a ServerLevel, so blasts run only server-side.
		if (!(owner.m_9236_() instanceof ServerLevel)) return;
		// side is built from forward's horizontal components, swapped with one negated, with its
		// vertical part set to 0.
		Vec3 side = new Vec3(forward.f_82481_, 0, -forward.f_82479_).m_82541_();
		int paths = finisher ? 2 : 1;
		for (int index = 0; index < paths; index++) {
			// Plain punches alternate -0.45 and 0.45 by ordinal parity. Finishers mirror two paths
			// at 0.6 + (ordinal mod 3) * 0.65, for example ±1.25 at ordinal 4.
			double offset = finisher ? (index == 0 ? -1 : 1) * (0.6 + Math.floorMod(ordinal, 3) * 0.65) : ordinal % 2 == 0 ? -0.45 : 0.45;
			Vec3 pathStart = start.m_82549_(side.m_82490_(offset)), pathEnd = end.m_82549_(side.m_82490_(offset));
			BlockHitResult block = owner.m_9236_().m_45547_(new ClipContext(pathStart, pathEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
			InstantBlast19538.blast(owner, block.m_6662_() == HitResult.Type.MISS ? pathEnd : block.m_82450_(), finisher ? 1.9F : 1.6F, finisher ? 2.4F : 2);
		}
	}
	private PunchTerrain1986() {}
}
