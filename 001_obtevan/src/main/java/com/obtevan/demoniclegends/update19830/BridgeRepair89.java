/*
 * Repairs chunks in a 70 by 50 chunk area at the Elbaf site by applying the "after" bridge
 * blueprint over the "before" one. loaded() queues matching chunks, and the end-of-tick handler
 * works through the queue within a time budget. It waits for landmark and castle patches, builds a
 * repair cursor once, and steps it across ticks. Finished chunks are resent to nearby players.
 * Completion is kept in DONE and written into chunk data under MARK, so saved chunks are not
 * repaired again. FAILED stops retries until the server stops.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19822.CastlePatch81;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19880.StructureWork152;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Repairs Elbaf bridge chunks from the before/after patches as they load. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BridgeRepair89 {
	/**
	 * Stored as int 1 in chunk NBT; read() restores DONE from it and save() writes it back.
	 */
	private static final String MARK = "NewEraBridge19830";
	/**
	 * Concurrent because the chunk data events touch it directly, while the other collections are
	 * only used inside the server executor and the tick handler.
	 */
	private static final Set<String> DONE = ConcurrentHashMap.newKeySet();
	private static final Set<String> FAILED = new HashSet<>();
	/**
	 * Insertion order means older jobs are tried first and a job interrupted by the deadline is
	 * resumed first next tick.
	 */
	private static final Map<String, Job> JOBS = new LinkedHashMap<>();

	/**
	 * Dimension id plus the packed chunk position, unique per chunk per dimension.
	 */
	private static String key(ServerLevel world, ChunkAccess chunk) {
		return world.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_();
	}

	/**
	 * Reuses the Elbaf site's placement with a fixed 1120 x 287 x 800 size and a per-state patch
	 * file, so "before" and "after" resolve to separate resources.
	 */
	private static WorldAtlas76.Site patch(String state) {
		var base = WorldAtlas76.site("elbaf");
		return new WorldAtlas76.Site("elbaf_repair89", base.name(), base.dimension(),
				"structures/elbaf_bridge_" + state + "89.nepatch", base.x(), base.y(), base.z(),
				1120, 287, 800, base.sea(), base.ax(), base.ay(), base.az());
	}

	@SubscribeEvent
	public static void read(ChunkDataEvent.Load event) {
		if (event.getLevel() instanceof ServerLevel world
				&& event.getData().m_128451_(MARK) == 1)
			DONE.add(key(world, event.getChunk()));
	}

	@SubscribeEvent
	public static void save(ChunkDataEvent.Save event) {
		if (event.getLevel() instanceof ServerLevel world && DONE.contains(key(world, event.getChunk())))
			event.getData().m_128405_(MARK, 1);
	}

	@SubscribeEvent
	public static void loaded(ChunkEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel world)
				|| !(event.getChunk() instanceof LevelChunk chunk)
				|| !WorldAtlas76.onePiece(world))
			return;
		var site = WorldAtlas76.site("elbaf");
		// Subtraction binds tighter than the shift: chunk x 100 with site x 1000 gives (1600 -
		// 1000) >> 4 = 37.
		int chunkX = chunk.m_7697_().f_45578_ * 16 - site.x() >> 4;
		int chunkZ = chunk.m_7697_().f_45579_ * 16 - site.z() >> 4;
		// 70 and 50 are the patch width 1120 and depth 800 divided by 16.
		if (chunkX < 0 || chunkX >= 70 || chunkZ < 0 || chunkZ >= 50)
			return;
		// Queue changes are deferred to the server executor so JOBS and FAILED are only touched on
		// that thread.
		world.m_7654_().execute(() -> {
			String id = key(world, chunk);
			if (!DONE.contains(id) && !FAILED.contains(id)) {
				Job queued = JOBS.get(id);
				// A reloaded chunk is a new object, so its stale job is replaced rather than kept.
				if (queued == null || queued.chunk.get() != chunk)
					JOBS.put(id, new Job(world, chunk));
			}
		});
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		JOBS.clear();
		DONE.clear();
		FAILED.clear();
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || JOBS.isEmpty())
			return;
		int processed = 0;
		long deadline = StructureWork152.deadline();
		var iterator = JOBS.entrySet().iterator();
		// At most 16 entries are visited per tick, and no new entry starts once the deadline
		// passes.
		while (iterator.hasNext() && processed++ < 16 && System.nanoTime() < deadline) {
			var entry = iterator.next();
			Job job = entry.getValue();
			LevelChunk chunk = job.chunk.get();
			// Jobs whose chunk was collected or replaced in the chunk source are dropped; a later
			// load queues them again.
			if (chunk == null || job.level.m_7726_()
					.m_62227_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_, false) != chunk) {
				iterator.remove();
				continue;
			}
			// Chunks whose landmark or castle patch is not yet ready stay queued and are checked
			// again next tick.
			if (!LandmarkUpgrade77.ready(job.level, chunk)
					|| (CastlePatch81.footprint(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)
							&& !CastlePatch81.ready(job.level, chunk)))
				continue;
			try {
				if (job.cursor == null) {
					var site = patch("after");
					Blueprint76 blueprint = StructureWork152.ready(site);
					// A blueprint that is still loading leaves the job queued; only a reported
					// failure retires it.
					if (blueprint == null) {
						if (StructureWork152.failed(site)) {
							FAILED.add(entry.getKey());
							iterator.remove();
						}
						continue;
					}
					int chunkX = chunk.m_7697_().f_45578_ * 16 - site.x() >> 4;
					int chunkZ = chunk.m_7697_().f_45579_ * 16 - site.z() >> 4;
					// Chunks outside the after-blueprint's footprint need nothing and are marked
					// done as they are.
					if (!blueprint.contains(chunkX, chunkZ)) {
						DONE.add(entry.getKey());
						iterator.remove();
						continue;
					}
					Blueprint76 old = StructureWork152.ready(patch("before"));
					if (old == null) {
						if (StructureWork152.failed(patch("before"))) {
							FAILED.add(entry.getKey());
							iterator.remove();
						}
						continue;
					}
					job.cursor = blueprint.repair(old, site, chunkX, chunkZ);
				}
				boolean done = false;
				// Applies 256-unit steps until the cursor finishes or the tick budget runs out.
				while (System.nanoTime() < deadline && !(done = job.cursor.step(chunk, 256))) {
				}
				// If StructureWork152.packet() is false, the finished job stays queued and is
				// resent on a later tick.
				if (done && StructureWork152.packet()) {
					DONE.add(entry.getKey());
					chunk.m_8092_(true);
					for (var player : job.level.m_6907_()) {
						// Only players within the m_11312_ distance plus one chunk on both axes
						// get the rebuilt chunk.
						if (Math.abs((player.m_20183_().m_123341_() >> 4) - chunk.m_7697_().f_45578_) <= job.level.m_7654_().m_6846_().m_11312_() + 1
								&& Math.abs((player.m_20183_().m_123343_() >> 4) - chunk.m_7697_().f_45579_) <= job.level.m_7654_().m_6846_().m_11312_() + 1)
							player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk,
									job.level.m_7726_().m_7827_(), null, null));
					}
					iterator.remove();
					continue;
				}
			} catch (IOException | RuntimeException failure) {
				FAILED.add(entry.getKey());
				StructureSafety83.failed("repair bridge", "structures/elbaf_bridge_after85.nepatch", failure);
				chunk.m_8092_(true);
				iterator.remove();
				continue;
			}
			// Reached when the deadline cut a cursor short or packet() refused; stopping here
			// keeps that job at the front for the next tick.
			break;
		}
	}

	private BridgeRepair89() {
	}

	/**
	 * The weak reference lets an unloaded chunk be collected while queued; cursor carries repair
	 * progress between ticks.
	 */
	private static final class Job {
		final ServerLevel level;
		final WeakReference<LevelChunk> chunk;
		Blueprint76.Repair cursor;

		Job(ServerLevel level, LevelChunk chunk) {
			this.level = level;
			this.chunk = new WeakReference<>(chunk);
		}
	}
}
