/*
 * Spreads explosion and crater terrain edits over server ticks, with one queue for each server.
 * crater and blast check their input and build a Job around a CraterCursor or a BlastCursor. offer
 * then applies the duplicate and size limits before appending the job. At the end of each server
 * tick, tick takes jobs from the front, spends the shared CombatWork budget on their positions,
 * passes breakable blocks to TerrainEdits.remove and puts unfinished jobs back at the end. A job
 * is dropped when its owner is lost or refused, its lifetime ends, its cursor runs out or a cap is
 * reached.
 */
package com.obtevan.demoniclegends.performance;

import com.obtevan.demoniclegends.expansion.TremorTerrain;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Deferred terrain work; every server queues at most 24 jobs. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerrainQueue {
	/**
	 * LIFETIME is 400 ticks. The tick loop derives two more caps from MAX_BLOCKS: 8192 * 24 =
	 * 196608 scans and 8192 * 4 = 32768 cached resistances per job.
	 */
	public static final int MAX_JOBS = 24, PER_OWNER = 4, SLICE = 64, LIFETIME = 20 * 20, MAX_BLOCKS = 8192;
	private static final Map<MinecraftServer, ArrayDeque<Job>> JOBS = new WeakHashMap<>();

	/**
	 * Exactly one of crater or blast is non-null. pending, absorbed and canBreak carry the current
	 * position across slices.
	 */
	private static final class Job {
		final ServerLevel level; final UUID owner; final long born, expires; final BlockPos center; final String kind;
		final Entity transientSource; final CraterCursor crater; final BlastCursor blast; final float hardness; final Explosion context;
		final ExplosionDamageCalculator calculator;
		final Long2FloatOpenHashMap resistance = new Long2FloatOpenHashMap();
		BlockPos pending; int broken, scans; boolean absorbed, canBreak;
		/**
		 * expires is born plus LIFETIME, so a job made at level time 1000 is dropped after time
		 * 1400. context exists only for blasts, and only non-living sources are held in
		 * transientSource as the fallback when the lookup by UUID fails.
		 */
		Job(ServerLevel level, Entity source, Vec3 a, CraterCursor crater, BlastCursor blast, float strength, String kind, ExplosionDamageCalculator calculator) {
			this.level = level; owner = source.m_20148_(); center = BlockPos.m_274446_(a); this.crater = crater; this.blast = blast; this.calculator = calculator;
			hardness = strength; this.kind = kind; born = level.m_46467_(); expires = born + LIFETIME;
			resistance.defaultReturnValue(Float.NaN);
			context = blast == null ? null : new Explosion(level, source, a.f_82479_, a.f_82480_, a.f_82481_, blast.power(), false, Explosion.BlockInteraction.DESTROY);
			transientSource = source instanceof LivingEntity ? null : source;
		}
		/**
		 * A non-null pending means the last attempt did not finish, for example because the budget
		 * refused the scan, so the same position is returned again. absorbed is reset only for a
		 * new position, so each position's resistance is absorbed once.
		 */
		boolean next() {
			if (pending != null) return true;
			if (crater != null) {
				if (!crater.next()) return false;
				pending = center.m_7918_(crater.x, crater.y, crater.z);
			} else if (!blast.next()) return false;
			else pending = new BlockPos(blast.x, blast.y, blast.z);
			absorbed = false; return true;
		}
		void advance() { pending = null; if (blast != null) blast.advance(); }
	}

	public static boolean crater(ServerLevel level, Entity source, Vec3 center, double x, double y, float hardness,
	                             boolean clear, String kind) {
		if (!valid(level, source, center, x, y) || !Float.isFinite(hardness)) return false;
		// Sizes are rounded up and hardness is clamped to 1..30, so x = 2.3 becomes 3 and a
		// hardness of 45 becomes 30. A NaN hardness has already been rejected above.
		return offer(new Job(level, source, center, new CraterCursor((int) Math.ceil(x), (int) Math.ceil(y), clear),
				null, Math.max(1f, Math.min(30f, hardness)), kind, null));
	}

	public static boolean blast(ServerLevel level, Entity source, Vec3 center, float power, float radius) {
		return blast(level, source, center, power, radius, true, null);
	}

	/** A non-null calculator gives the block resistance the rays absorb. */
	public static boolean blast(ServerLevel level, Entity source, Vec3 center, float power, float radius,
								boolean fireEvent, ExplosionDamageCalculator calculator) {
		if (!valid(level, source, center, radius, power)) return false;
		// The blast cursor is seeded with the level time XOR the low bits of the owner's UUID.
		// Blasts pass Float.MAX_VALUE as the hardness given to TerrainEdits.remove.
		return offer(new Job(level, source, center, null, new BlastCursor(center.f_82479_, center.f_82480_, center.f_82481_, power, radius,
				level.m_46467_() ^ source.m_20148_().getLeastSignificantBits()), Float.MAX_VALUE, "explosion", calculator), fireEvent);
	}

	/**
	 * Checks all coordinates and sizes through one sum, which turns NaN or infinite if any term
	 * is. Sizes must be positive, and the centre must pass m_46805_ and TremorTerrain.
	 */
	private static boolean valid(ServerLevel level, Entity source, Vec3 c, double a, double b) {
		return level != null && source != null && c != null && Double.isFinite(c.f_82479_ + c.f_82480_ + c.f_82481_ + a + b)
				&& a > 0 && b > 0 && level.m_46805_(BlockPos.m_274446_(c)) && TremorTerrain.allowed(level, source);
	}

	private static boolean offer(Job job) { return offer(job, true); }

	private static boolean offer(Job job, boolean fireEvent) {
		ArrayDeque<Job> jobs = JOBS.computeIfAbsent(job.level.m_7654_(), ignored -> new ArrayDeque<>());
		int owned = 0;
		// Counts the owner's queued jobs and rejects a near-duplicate. That is a job of the same
		// level and kind, made less than 4 ticks later (born 100 against 97), whose m_123331_ to
		// the new centre is at most 4.
		for (Job old : jobs) if (old.owner.equals(job.owner)) {
			owned++;
			if (old.level == job.level && old.kind.equals(job.kind) && job.born - old.born < 4
					&& old.center.m_123331_(job.center) <= 4) return false;
		}
		if (jobs.size() >= MAX_JOBS || owned >= PER_OWNER) return false;
		if (fireEvent && job.context != null && ForgeEventFactory.onExplosionStart(job.level, job.context)) return false;
		jobs.addLast(job); return true;
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		for (var entry : JOBS.entrySet()) {
			ArrayDeque<Job> jobs = entry.getValue();
			if (jobs.isEmpty()) continue;

			// Jobs rotate to the back of the queue, so bounding the number examined this tick
			// gives every owner a turn.
			int turns = jobs.size() * 16;
			while (turns-- > 0 && !jobs.isEmpty()) {
				Job job = jobs.removeFirst();
				// When the shared budget is spent, the job goes back to the front so it keeps its
				// place, and this server waits until a later tick.
				CombatWork.Budget budget = CombatWork.budget(job.level);
				if (!budget.available()) { jobs.addFirst(job); break; }

				Entity source = job.level.m_8791_(job.owner);
				if (source == null) source = job.transientSource;
				boolean retain = source != null && job.level.m_46467_() <= job.expires
						&& TremorTerrain.allowed(job.level, source);
				for (int done = 0; retain && done < SLICE && budget.available(); done++) {
					// Reaching any cap, or exhausting the cursor, ends the job so that it is not
					// re-queued.
					if (job.broken >= MAX_BLOCKS || job.scans >= MAX_BLOCKS * 24 || !job.next()) {
						retain = false; break;
					}
					if (!budget.scan()) break;
					job.scans++;
					BlockPos p = job.pending;
					// Positions outside the height range, or failing the m_46805_ check, are
					// skipped. For blasts, the current ray is stopped there.
					if (p.m_123342_() < job.level.m_141937_() || p.m_123342_() >= job.level.m_151558_()
							|| !job.level.m_46805_(p)) { if (job.blast != null) job.blast.stopRay(); job.pending = null; continue; }
					BlockState state = job.level.m_8055_(p);
					if (job.blast != null && !job.absorbed) {
						float r = job.resistance.get(p.m_121878_());
						if (Float.isNaN(r)) {
							r = state.m_60795_() && state.m_60819_().m_76178_() ? -0.3f
									: job.calculator != null ? job.calculator.m_6617_(job.context, job.level, p, state, state.m_60819_()).orElse(-0.3f)
									: Math.max(state.getExplosionResistance(job.level, p, job.context),
										state.m_60819_().getExplosionResistance(job.level, p, job.context));
							if (job.resistance.size() >= MAX_BLOCKS * 4) { retain = false; break; }
							job.resistance.put(p.m_121878_(), r);
						}
						job.canBreak = job.blast.absorb(r);
						job.absorbed = true;
					}
					// Blast positions the ray cannot break give 0 and skip TerrainEdits. A result
					// of -1 ends the slice but keeps the job queued with pending set, so that
					// position is retried.
					int gained = job.blast != null && !job.canBreak ? 0
							: TerrainEdits.remove(job.level, source, p, state, job.hardness);
					if (gained == -1) break;
					job.broken += gained;
					job.advance();
				}
				if (retain) jobs.addLast(job);
			}
		}
	}

	public static int pending(MinecraftServer server) { ArrayDeque<Job> jobs = JOBS.get(server); return jobs == null ? 0 : jobs.size(); }
	@SubscribeEvent
	public static void stop(ServerStoppedEvent ignored) { JOBS.clear(); CombatWork.clear(); }
	private TerrainQueue() {}
}
