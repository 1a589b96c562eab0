/*
 * Gives selected mobs a light navigation. request() builds a one-node Path to the nearest usable
 * candidate. approach() stops the mob's own navigation and steers it by setting velocity, or
 * through its move control for Mars elders. Collision probes are capped at 24 per server tick
 * through PROBES, and the per-mob refresh time is held in NEXT. When probes run out, ground mobs
 * lose horizontal speed instead of spending more checks.
 */
package com.obtevan.demoniclegends.performance;

import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMovement;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ElderNavigation {
	private static final Map<Mob, Long> NEXT = new WeakHashMap<>();
	private static final Map<MinecraftServer, long[]> PROBES = new WeakHashMap<>();

	/**
	 * True for ElderForm, SaturnYokaiEntity and NativeHumans.Harald mobs, for garling form 2, and
	 * for EthanbaronVNusjuroEntity with registry path "ethanbaron_v_nusjuro" and DATA_form 1.
	 * Because && binds tighter than ||, each form check applies only to its own type.
	 */
	public static boolean managed(Mob entity) {
		return entity instanceof ElderForm || entity instanceof SaturnYokaiEntity
				|| entity instanceof NativeHumans.Harald
				|| FenrirController.garling(entity) && FenrirController.form(entity) == 2 || entity instanceof EthanbaronVNusjuroEntity rider
				&& EntityType.m_20613_(entity.m_6095_()).m_135815_()
						.equals("ethanbaron_v_nusjuro")
				&& rider.m_20088_().m_135370_(EthanbaronVNusjuroEntity.DATA_form) == 1;
	}

	public static Path request(Mob entity, Set<BlockPos> nodes) {
		if (!(entity.m_9236_() instanceof ServerLevel level) || nodes == null || nodes.isEmpty())
			return null;
		BlockPos best = null;
		// The starting bound is 128 * 128 = 16384, so a candidate at or beyond it is never chosen.
		double bestDistance = 128 * 128;
		int tested = 0;
		for (BlockPos candidate : nodes) {
			// Only the first 16 nodes in the set's iteration order are tested, so a large set may
			// skip its nearest node.
			if (++tested > 16)
				break;
			double distance = candidate.m_203193_(entity.m_20182_());
			if (distance < bestDistance && level.m_46805_(candidate)) {
				best = candidate;
				bestDistance = distance;
			}
		}
		if (best == null)
			return null;
		return new Path(List.of(new Node(best.m_123341_(), best.m_123342_(), best.m_123343_())), best, true);
	}

	private static boolean probe(ServerLevel level) {
		MinecraftServer server = level.m_7654_();
		// Slot 0 holds the tick of the last reset and slot 1 the probes used in it; Long.MIN_VALUE
		// forces a reset on first use.
		long[] budget = PROBES.computeIfAbsent(server, ignored -> new long[]{Long.MIN_VALUE, 0});
		long tick = server.m_129921_();
		if (budget[0] != tick) {
			budget[0] = tick;
			budget[1] = 0;
		}
		// The post-increment lets counts 0 through 23 pass, so the 25th call in one tick and any
		// later ones fail.
		return budget[1]++ < 24;
	}

	public static boolean approach(Mob entity, Vec3 target, double speed) {
		// Garling mobs only have their navigation stopped here; the result is true when
		// FenrirController.busy is false.
		if (FenrirController.garling(entity)) {
			entity.m_21573_().m_26573_();
			return !FenrirController.busy(entity);
		}
		if (!(entity.m_9236_() instanceof ServerLevel level)
				|| !Double.isFinite(target.f_82479_ + target.f_82480_ + target.f_82481_ + speed))
			return false;
		// A nonzero skill value means no steering and a false result.
		if (entity.getPersistentData().m_128459_("skill") != 0)
			return false;
		entity.m_21573_().m_26573_();
		// Steering is refreshed at most every 4 ticks per mob.
		long now = level.m_46467_();
		// Between refreshes, the call returns true without touching velocity.
		if (now < NEXT.getOrDefault(entity, Long.MIN_VALUE))
			return true;
		NEXT.put(entity, now + 4L);
		boolean mars = entity instanceof ElderForm elder
				&& elder.elderKind() == ElderForm.Kind.MARS;
		Vec3 horizontal = target.m_82546_(entity.m_20182_());
		// For non-Mars mobs the vertical offset is zeroed, so only horizontal distance decides
		// stopping and direction.
		if (!mars)
			horizontal = horizontal.m_82542_(1, 0, 1);
		// The stop radius is at least 1.5 and grows with m_20205_; for example, width 5 gives 2.0,
		// compared as a square against the offset.
		double stop = Math.max(1.5, entity.m_20205_() * 0.4);
		if (horizontal.m_82556_() < stop * stop) {
			if (!mars)
				entity.m_20256_(
						new Vec3(0, Math.min(0, entity.m_20184_().f_82480_), 0));
			return true;
		}
		// The stride is the attribute value times speed clamped to 0.1..2, then clamped to
		// 0.16..0.55; for example, 0.3 × 1.0 stays 0.3.
		double step = Math.min(.55, Math.max(.16,
				entity.m_21133_(Attributes.f_22279_)
						* Math.max(.1, Math.min(2, speed))));
		Vec3 stride = horizontal.m_82541_().m_82490_(step);
		Vec3 chosen = null;
		// Tries straight ahead, then the stride rotated +0.8 and −0.8 radians about the vertical
		// axis. Running out of probe budget ends the search early.
		for (double angle : new double[]{0, .8, -.8}) {
			if (!probe(level))
				break;
			double c = Math.cos(angle), s = Math.sin(angle);
			var direction = new Vec3(stride.f_82479_ * c - stride.f_82481_ * s,
					mars ? stride.f_82480_ : 0,
					stride.f_82479_ * s + stride.f_82481_ * c);
			if (FenrirMovement.clear(level, entity,
					entity.m_20191_().m_82386_(direction.f_82479_, mars ? direction.f_82480_ : 0.02, direction.f_82481_))) {
				chosen = direction;
				break;
			}
		}
		if (chosen == null) {
			// With no free direction, ground mobs lose horizontal velocity but keep any downward
			// speed, and false reports the block.
			if (!mars)
				entity.m_20256_(
						new Vec3(0, Math.min(0, entity.m_20184_().f_82480_), 0));
			return false;
		}
		// The move target lies four strides along the chosen direction.
		if (mars) {
			// Mars forms steer in three dimensions through their move control.
			entity.m_21566_().m_6849_(
					entity.m_20185_() + chosen.f_82479_ * 4, entity.m_20186_() + chosen.f_82480_ * 4,
					entity.m_20189_() + chosen.f_82481_ * 4, Math.max(.1, Math.min(2, speed)));
		} else {
			// Vertical speed is kept but clamped to −1.2..0.25.
			entity.m_20256_(new Vec3(chosen.f_82479_,
					Math.max(-1.2, Math.min(.25, entity.m_20184_().f_82480_)),
					chosen.f_82481_));
			entity.f_19864_ = true;
		}
		return true;
	}

	private ElderNavigation() {
	}
}
