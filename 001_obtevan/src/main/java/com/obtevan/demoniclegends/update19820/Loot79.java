/*
 * Assigns loot tables and seeds to chests, barrels and trapped chests in bundled structures, using
 * a precomputed index of container cells per structure file and chunk. Two paths feed assign: seed
 * handles a whole chunk at once when called, while loaded queues a Job and tick drains the queue
 * at eight containers per tick. DONE holds finished chunk keys; save writes a marker into chunk
 * data and read restores it, so finished chunks are not queued again after a restart. JOBS and
 * DONE are cleared when the server stops.
 */
package com.obtevan.demoniclegends.update19820;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19846.StructureTags106;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Loot79 {
	/**
	 * Built once at class load; a bad or absent resource makes the class fail to initialize rather
	 * than run with partial data.
	 */
	private static final Map<String, Map<Long, int[]>> INDEX = load();
	private static final Set<String> DONE = ConcurrentHashMap.newKeySet();

	private static Map<String, Map<Long, int[]>> load() {
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(Objects.requireNonNull(Loot79.class.getResourceAsStream("/data/demoniclegends_voyages/onepiece/containers79.bin"))))) {
			// Layout: an int header, then the file count, which must be exactly 89. Each file has
			// a UTF name and a chunk count. Each chunk has two shorts for its position, an int
			// cell count and that many packed cell ints.
			if (input.readInt() != 0x4E454332) throw new IOException("Container index header");
			int files = input.readInt();
			if (files != 89) throw new IOException("Container index file count");
			Map<String, Map<Long, int[]>> result = new HashMap<>();
			for (int file = 0; file < files; file++) {
				String name = input.readUTF();
				int chunks = input.readInt();
				if (chunks < 0 || chunks > 2_000_000) throw new IOException("Container chunk count");
				Map<Long, int[]> actual = new HashMap<>();
				for (int chunk = 0; chunk < chunks; chunk++) {
					short cx = input.readShort();
					short cz = input.readShort();
					int count = input.readInt();
					// Counts are checked before allocation; a chunk may list 1 to 262144 cells,
					// which is 16 by 16 by 1024.
					if (count < 1 || count > 16 * 16 * 1024) throw new IOException("Container count");
					int[] cells = new int[count];
					for (int index = 0; index < count; index++) cells[index] = input.readInt();
					actual.put(Blueprint76.key(cx, cz), cells);
				}
				result.put(name, Map.copyOf(actual));
			}
			// Even one extra byte after the last file fails the load, so the declared counts and
			// the contents must agree exactly.
			if (input.read() != -1) throw new IOException("Trailing container index");
			return Map.copyOf(result);
		} catch (IOException | NullPointerException error) {
			throw new ExceptionInInitializerError(error);
		}
	}

	/**
	 * The key is the dimension string plus the packed chunk position as one long. seed and the
	 * event handlers must spell the dimension the same way for their DONE entries to match.
	 */
	private static String key(String dimension, ChunkAccess chunk) {
		return dimension + ":" + chunk.m_7697_().m_45588_();
	}

	public static int[] positions(WorldAtlas76.Site site, int localX, int localZ) {
		// A missing file or chunk yields an empty array, so callers simply loop zero times.
		return INDEX.getOrDefault(site.file(), Map.of()).getOrDefault(Blueprint76.key(localX, localZ), new int[0]);
	}

	public static ResourceLocation table(WorldAtlas76.Site site, BlockPos position) {
		int zone = Rules79.lootTier(site.dimension().equals("minecraft:overworld"),
				position.m_123341_(), position.m_123343_(), MapLayout76.grandLineTop(), MapLayout76.grandLineBottom());
		// Tier 3 selects new_world, tier 2 grand_line and any other tier blue. For example, an
		// overworld chest inside the Grand Line band at x=-2500 gets chests/island_new_world.
		return new ResourceLocation("demoniclegends_voyages", "chests/island_" + (zone == 3 ? "new_world" : zone == 2 ? "grand_line" : "blue"));
	}

	private static void assign(ChunkAccess chunk, Cell cell, long seed) {
		// The value packs the container kind in its top 4 bits and the offset in its low 28: bits
		// 0-3 are x, bits 4-7 are z, and bits 8 and up are y. Example: 0x10000A35 gives owner 1
		// with offsets x 5, z 3 and y 10. These are added to the site origin plus the chunk
		// offset.
		int position = cell.value;
		int owner = position >>> 28;
		int local = position & 0x0FFFFFFF;
		int x = cell.site.x() + cell.cx * 16 + (local & 15);
		int z = cell.site.z() + cell.cz * 16 + (local >> 4 & 15);
		int y = cell.site.y() + (local >> 8);
		BlockPos block = new BlockPos(x, y, z);
		String id = ForgeRegistries.BLOCKS.getKey(chunk.m_8055_(block).m_60734_()).m_135815_();
		// Matching is by registry path only, so the block must currently be one of these three
		// kinds; anything else at the spot is left alone.
		if (!id.equals("chest") && !id.equals("barrel") && !id.equals("trapped_chest")) return;
		StructureTags106.repair(chunk, block);
		BlockEntity entity = chunk.m_7702_(block);
		// Uses the live block entity when there is one, otherwise the block entity NBT still
		// pending in the chunk.
		CompoundTag tag = entity == null ? chunk.m_8049_(block) : entity.m_187480_();
		// With neither, a fresh tag is built whose id follows the owner bits: 1 is a barrel, 2 a
		// trapped chest, anything else a chest.
		if (tag == null) {
			tag = new CompoundTag();
			tag.m_128359_("id", owner == 1 ? "minecraft:barrel" : owner == 2 ? "minecraft:trapped_chest" : "minecraft:chest");
			tag.m_128405_("x", x);
			tag.m_128405_("y", y);
			tag.m_128405_("z", z);
		}
		// Containers that already have a loot table or stored items keep their contents.
		if (!Rules79.needsLoot(tag)) return;
		// The seed mixes the world seed, the packed block position and the site id hash shifted
		// left 17 bits. The same container in the same world always gets the same seed, while
		// different sites differ.
		long generated = seed ^ block.m_121878_() ^ ((long) cell.site.id().hashCode() << 17);
		ResourceLocation table = table(cell.site, block);
		// A live randomizable container gets the table directly and is marked changed so it saves.
		// Otherwise the fields go into the tag, which is stored back into the chunk.
		if (entity instanceof RandomizableContainerBlockEntity randomizable) {
			randomizable.m_59626_(table, generated);
			randomizable.m_6596_();
		} else {
			tag.m_128359_("LootTable", table.toString());
			tag.m_128356_("LootTableSeed", generated);
			chunk.m_5604_(tag);
		}
	}

	/**
	 * A failure is reported to StructureSafety83 with the site's file and then swallowed, so one
	 * bad cell does not stop the rest.
	 */
	private static void safeAssign(ChunkAccess chunk, Cell cell, long seed) {
		try {
			assign(chunk, cell, seed);
		} catch (RuntimeException error) {
			StructureSafety83.failed("assign structure container", cell.site.file(), error);
		}
	}

	public static void seed(ChunkAccess chunk, WorldAtlas76.Site site, int localX, int localZ, long seed) {
		// Every cell of the chunk is processed right away, and the chunk is marked done however
		// many assignments failed.
		for (int position : positions(site, localX, localZ)) safeAssign(chunk, new Cell(site, localX, localZ, position), seed);
		DONE.add(key(site.dimension(), chunk));
	}

	@SubscribeEvent
	public static void read(ChunkDataEvent.Load event) {
		// A saved marker of 1 means the chunk was finished in an earlier session.
		if (!(event.getLevel() instanceof ServerLevel level) || event.getData().m_128451_("NewEraContainers19820") != 1) return;
		DONE.add(key(level.m_46472_().m_135782_().toString(), event.getChunk()));
	}

	@SubscribeEvent
	public static void save(ChunkDataEvent.Save event) {
		// The marker is written only for chunks in DONE, so unfinished chunks are scanned again
		// the next time they load.
		if (!(event.getLevel() instanceof ServerLevel level) || !DONE.contains(key(level.m_46472_().m_135782_().toString(), event.getChunk())))
			return;
		event.getData().m_128405_("NewEraContainers19820", 1);
	}

	private record Cell(WorldAtlas76.Site site, int cx, int cz, int value) {
	}

	/**
	 * Tracks one chunk's progress: at is the index of the next cell and persists across ticks, so
	 * work resumes where the budget ran out. The chunk is held weakly so a queued job does not
	 * keep it in memory.
	 */
	private static final class Job {
		final ServerLevel level;
		final WeakReference<LevelChunk> chunk;
		final List<Cell> cells;
		int at;

		Job(ServerLevel level, LevelChunk chunk, List<Cell> cells) {
			this.level = level;
			this.chunk = new WeakReference<>(chunk);
			this.cells = cells;
		}
	}

	/**
	 * Insertion order makes processing first-come first-served. The map is not synchronized and is
	 * touched only by the deferred task in loaded and by tick, both on the server thread.
	 */
	private static final LinkedHashMap<String, Job> JOBS = new LinkedHashMap<>();

	@SubscribeEvent
	public static void loaded(ChunkEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
		// Deferred to the server executor, so the scan and the JOBS update run on the server
		// thread after the event returns.
		level.m_7654_().execute(() -> {
			String key = key(level.m_46472_().m_135782_().toString(), chunk);
			if (DONE.contains(key)) return;
			ArrayList<Cell> cells = new ArrayList<>();
			for (WorldAtlas76.Site site : WorldAtlas76.at(level, chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)) {
				// The shift by 4 floors, so negative offsets still map to the right chunk. Chunk x
				// 10 with site x 100 gives (160 - 100) >> 4 = 3, and an offset of -4 gives -1.
				int localX = chunk.m_7697_().f_45578_ * 16 - site.x() >> 4;
				int localZ = chunk.m_7697_().f_45579_ * 16 - site.z() >> 4;
				for (int position : positions(site, localX, localZ)) cells.add(new Cell(site, localX, localZ, position));
			}
			// putIfAbsent keeps an existing job and its progress if the chunk loads again before
			// that job finishes.
			if (!cells.isEmpty()) JOBS.putIfAbsent(key, new Job(level, chunk, cells));
		});
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
		// At most eight assignments run per tick across all jobs. Iterating over a copy lets
		// finished or stale jobs be removed in the middle of the loop.
		int budget = 8;
		for (Map.Entry<String, Job> entry : new ArrayList<>(JOBS.entrySet())) {
			if (budget <= 0) return;
			Job job = entry.getValue();
			LevelChunk chunk = job.chunk.get();
			// A job whose chunk was collected or is no longer loaded is dropped without being
			// marked done, so it is queued again on the next load.
			if (chunk == null || !job.level.m_46749_(new BlockPos(chunk.m_7697_().f_45578_ * 16, 64, chunk.m_7697_().f_45579_ * 16))) {
				JOBS.remove(entry.getKey(), job);
				continue;
			}
			// Landmark chunks wait until their upgrade is ready.
			if (job.cells.stream().anyMatch(cell -> LandmarkUpgrade77.landmark(cell.site)) && !LandmarkUpgrade77.ready(job.level, chunk))
				continue;
			while (job.at < job.cells.size() && budget-- > 0) safeAssign(chunk, job.cells.get(job.at++), job.level.m_7328_());
			if (job.at == job.cells.size()) {
				DONE.add(entry.getKey());
				// Marking the chunk unsaved gets it written out, which is what lets save store the
				// marker.
				chunk.m_8092_(true);
				JOBS.remove(entry.getKey(), job);
			}
		}
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		// Clearing both collections lets a later server in the same process start fresh.
		JOBS.clear();
		DONE.clear();
	}

	private Loot79() {
	}
}
