/*
 * Takes aim points sent for a player and turns them into an aim for the sword style with id
 * 195281. accept checks each point and keeps the newest in the player's persistent data under the
 * GrimAim*1986 keys. aim reads that point back while it is recent, limits it to 96 and to the
 * first block hit, and picks the enemy nearest the start along that line. When there is no usable
 * point, it falls back to CombatAim19538.cursor.
 */
package com.obtevan.demoniclegends.update1986;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.update19528.SwordStyles19528;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GrimAim1986 {
	public static void accept(ServerPlayer player, double x, double y, double z) {
		// Non-finite coordinates are dropped before any vector math, and points are only kept
		// while style 195281 is active.
		if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !SwordStyles19528.active(player)
				|| SwordStyles19528.style(player) != 195281) return;
		Vec3 target = new Vec3(x, y, z), sighted = target.m_82546_(player.m_146892_());
		long tick = player.m_9236_().m_46467_();
		CompoundTag data = player.getPersistentData();
		// A point is refused if it lies beyond the 104 * 104 bound, fails the facing test or lies
		// in an unloaded position. It is also refused if its tick is not later than the stored
		// one, so a second report in the same tick keeps the first.
		if (sighted.m_82556_() > 104 * 104 || sighted.m_82526_(player.m_20154_()) < 1 || !player.m_284548_().m_46805_(
				BlockPos.m_274446_(target)) || data.m_128441_("GrimAimTick1986") && tick <= data.m_128454_("GrimAimTick1986")) return;
		data.m_128347_("GrimAimX1986", x);
		data.m_128347_("GrimAimY1986", y);
		data.m_128347_("GrimAimZ1986", z);
		data.m_128356_("GrimAimTick1986", tick);
	}
	public static CombatAim19538.Aim aim(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		long tick = player.m_9236_().m_46467_();
		Vec3 start = player.m_146892_();
		// The stored point is used only when it is 0 to 6 ticks old; stored at tick 100, it serves
		// ticks 100 through 106, and at 107 the cursor fallback is used.
		if (!data.m_128441_("GrimAimTick1986") || tick - data.m_128454_("GrimAimTick1986") > 6 || tick < data.m_128454_("GrimAimTick1986"))
			return CombatAim19538.cursor(player, 96.0, 0.0);
		Vec3 end = new Vec3(data.m_128459_("GrimAimX1986"), data.m_128459_("GrimAimY1986"), data.m_128459_("GrimAimZ1986"));
		Vec3 sighted = end.m_82546_(start);
		if (!Double.isFinite(sighted.m_82556_()) || sighted.m_82526_(player.m_20154_()) < 1) return CombatAim19538.cursor(player, 96.0, 0.0);
		// Caps the reach at 96, the same range the fallback cursor uses.
		if (sighted.m_82553_() > 96) end = start.m_82549_(sighted.m_82541_().m_82490_(96));
		BlockHitResult block = player.m_284548_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		// Fluids are ignored, so the aim ends at the first collider block or else at the capped
		// point.
		if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
		LivingEntity best = null;
		double distance = Double.MAX_VALUE;
		List<LivingEntity> candidates = new ArrayList<>();
		// Up to 48 entities passing CombatAim19538.enemy are gathered from a box spanning start to
		// end, grown by 0.5.
		player.m_284548_().m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), new AABB(start, end).m_82400_(0.5),
				target -> CombatAim19538.enemy(player, target), candidates, 48);
		for (LivingEntity candidate : candidates) {
			Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.15).m_82371_(start, end);
			// Among candidates whose slightly grown box meets the line and that pass m_142582_,
			// the hit nearest start wins; strict less-than keeps the earlier one on ties, and best
			// stays null if none qualify.
			if (hit.isPresent() && start.m_82557_(hit.get()) < distance && player.m_142582_(candidate)) {
				distance = start.m_82557_(hit.get());
				best = candidate;
			}
		}
		return new CombatAim19538.Aim(best, end);
	}
	private GrimAim1986() {}
}
