/*
 * Per-world saved data that holds the spawn rule for each type, the UUID-to-type map of tracked
 * entities and the derived per-type counts. On first start, a background thread reads the entity
 * region files already on disk and feeds each supported entity into a bounded queue. The server
 * thread drains that queue in tick and folds each record in through remember. When the thread is
 * done, the queue is empty and no error occurred, the census is marked complete and saved, so it
 * never runs again for that world. Only rules, entities and the complete flag are saved, and
 * counts are rebuilt on load.
 */
package com.obtevan.demoniclegends.update19521;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class SpawnData19521 extends SavedData {
    /**
     * Carries one census result from the worker thread to the server thread.
     */
    private record Record(String uuid, String type) {}
    public final Map<String, Rules19521.SpawnRule> rules = new TreeMap<>();
    public final Map<String, String> entities = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Holds UUIDs forgotten before the census finished, so region file records that still list
     * them cannot add them back.
     */
    private final Set<String> removedDuringCensus = new HashSet<>();
    /**
     * The worker blocks on put when 4096 records are waiting, which limits memory until the server
     * thread catches up.
     */
    private final ArrayBlockingQueue<Record> census = new ArrayBlockingQueue<>(4096);
    public boolean complete;
    private boolean started;
    /**
     * These flags are written and read on different threads, so they are volatile.
     */
    private volatile boolean done;
    private volatile boolean stopping;
    /**
     * A non-empty message keeps complete false for the rest of this server run.
     */
    public volatile String error = "";
    private Thread worker;

    /**
     * The data is stored in the overworld's data storage, created empty when missing and loaded
     * through load otherwise.
     */
    public static SpawnData19521 get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(SpawnData19521::load, SpawnData19521::new, "newera_spawn_rules19521");
    }

    public static SpawnData19521 load(CompoundTag tag) {
        SpawnData19521 data = new SpawnData19521();
        data.complete = tag.m_128471_("CensusComplete");
        CompoundTag rules = tag.m_128469_("Rules");
        for (String type : rules.m_128431_()) {
            CompoundTag rule = rules.m_128469_(type);
            int maximum = rule.m_128451_("Maximum");
            // A maximum of 0, a missing value (read as 0) or anything below -1 becomes -1. For
            // example, a stored -5 loads as -1, while 7 stays 7.
            if (maximum == 0 || maximum < -1) maximum = -1;
            data.rules.put(type, new Rules19521.SpawnRule(rule.m_128471_("Enabled"), maximum));
        }
        CompoundTag entities = tag.m_128469_("Entities");
        // Replaying entries through remember rebuilds counts and drops types that are no longer
        // supported.
        for (String uuid : entities.m_128431_()) data.remember(uuid, entities.m_128461_(uuid));
        // remember marks the data dirty, so the flag is reset because a freshly loaded copy has
        // nothing new to write.
        data.m_77760_(false);
        return data;
    }

    /**
     * Writes the complete flag, the rules and the tracked entities. Counts are not written because
     * load derives them.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("CensusComplete", complete);
        CompoundTag rules = new CompoundTag();
        this.rules.forEach((type, rule) -> {
            CompoundTag value = new CompoundTag();
            value.m_128379_("Enabled", rule.enabled());
            value.m_128405_("Maximum", rule.maximum());
            rules.m_128365_(type, value);
        });
        tag.m_128365_("Rules", rules);
        CompoundTag tracked = new CompoundTag();
        entities.forEach(tracked::m_128359_);
        tag.m_128365_("Entities", tracked);
        return tag;
    }

    public Rules19521.SpawnRule rule(String type) { return rules.getOrDefault(type, Rules19521.DEFAULT); }
    /**
     * A rule equal to DEFAULT is removed rather than stored, because reading a missing type
     * already yields DEFAULT.
     */
    public void rule(String type, Rules19521.SpawnRule rule) { if (rule.equals(Rules19521.DEFAULT)) rules.remove(type); else rules.put(type, rule); m_77762_(); }
    public int count(String type) { return counts.getOrDefault(type, 0); }

    /**
     * Calling this again with the same type changes nothing. Retyping an entity moves its count,
     * so tracking a UUID first as a and then as b changes a from 2 to 1 and b from 0 to 1, and a
     * count that falls from 1 removes its key.
     */
    public void remember(String uuid, String type) {
        if (!Rules19521.supported(type) || removedDuringCensus.contains(uuid)) return;
        String previous = entities.put(uuid, type);
        if (type.equals(previous)) return;
        if (previous != null) counts.computeIfPresent(previous, (key, value) -> value <= 1 ? null : value - 1);
        counts.merge(type, 1, Integer::sum);
        m_77762_();
    }

    public void forget(String uuid) {
        String previous = entities.remove(uuid);
        // The UUID is blocked while the census runs, even if it was not tracked yet, because its
        // record may still be waiting in an unread region file.
        if (!complete) removedDuringCensus.add(uuid);
        if (previous != null) counts.computeIfPresent(previous, (key, value) -> value <= 1 ? null : value - 1);
        if (previous != null) m_77762_();
    }

    public void start(MinecraftServer server) {
        // started is not saved, so each server start retries an unfinished census, and complete
        // stops it for good.
        if (started || complete) return;
        started = true;
        Path world = server.m_129843_(LevelResource.f_78182_);
        // Counts already saved entities by reading the entity region files in the background
        worker = new Thread(() -> {
            try (Stream<Path> dimensions = Files.walk(world)) {
                // Every directory named entities under the world path is scanned, which covers
                // each dimension.
                Iterator<Path> iterator = dimensions.filter(path -> Files.isDirectory(path) && path.getFileName().toString().equals("entities")).iterator();
                while (iterator.hasNext() && !stopping) {
                    try (Stream<Path> files = Files.list(iterator.next())) {
                        // Only region files named r.X.Z.mca with signed integer coordinates are
                        // read, in sorted name order.
                        for (Path path : files.filter(file -> file.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca")).sorted().toList()) {
                            if (stopping) break;
                            region(path);
                        }
                    }
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            } catch (Exception exception) {
                // Any other failure, including a single bad region file, ends the whole census.
                error = "Existing-entity count could not finish: " + exception.getClass().getSimpleName();
                System.err.println("[New Era] " + error + " — " + exception.getMessage());
            } finally {
                // done is set on every exit path so tick can decide whether the census is
                // complete.
                done = true;
            }
        }, "New-Era-Existing-Entity-Census");
        // As a daemon, the thread cannot keep the process alive after shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    public void tick(MinecraftServer server) {
        start(server);
        // Each tick spends about 1 ms on the queue and handles at most 512 records. The counter
        // runs from 0 to 511 before the check fails.
        long deadline = System.nanoTime() + 1_000_000L;
        for (int i = 0; i++ < 512 && System.nanoTime() < deadline;) {
            Record record = census.poll();
            if (record == null) break;
            remember(record.uuid, record.type);
        }
        if (done && census.isEmpty() && error.isEmpty() && !complete) {
            complete = true;
            // Once complete is set, forget stops adding to this set, so its contents are no longer
            // needed.
            removedDuringCensus.clear();
            m_77762_();
        }
    }

    /**
     * The interrupt wakes a worker that is blocked on a full queue, and records still waiting in
     * the queue are discarded.
     */
    public void stop() { stopping = true; if (worker != null) worker.interrupt(); census.clear(); }

    private void entity(CompoundTag tag) throws InterruptedException {
        String type = tag.m_128461_("id");
        // List type 10 is the compound tag type, so every passenger is walked recursively and
        // counted like a top-level entity.
        if (Rules19521.supported(type) && tag.m_128403_("UUID")) census.put(new Record(tag.m_128342_("UUID").toString(), type));
        ListTag passengers = tag.m_128437_("Passengers", 10);
        for (int i = 0; i < passengers.size(); i++) entity(passengers.m_128728_(i));
    }

    private void region(Path path) throws IOException, InterruptedException {
        // A name such as r.-1.2.mca splits into r, -1, 2 and mca, which gives regionX -1 and
        // regionZ 2.
        String[] parts = path.getFileName().toString().split("\\.");
        int regionX = Integer.parseInt(parts[1]);
        int regionZ = Integer.parseInt(parts[2]);
        try (RandomAccessFile region = new RandomAccessFile(path.toFile(), "r")) {
            // Anything shorter than the two 4096-byte header sectors holds no chunks.
            if (region.length() < 8192L) return;
            // Header: 1024 location entries, each a 3-byte sector offset and a 1-byte sector count
            int[] locations = new int[1024];
            for (int i = 0; i < 1024; i++) locations[i] = region.readInt();
            for (int index = 0; index < 1024 && !stopping; index++) {
                int location = locations[index];
                int offset = location >>> 8;
                int sectors = location & 255;
                // An offset below 2 would point into the header, and zero sectors means the chunk
                // slot is empty.
                if (offset < 2 || sectors == 0) continue;
                // Offsets count 4096-byte sectors, so location 0x000301 plus a count byte of 1
                // gives offset 3 and a seek to byte 12288.
                long position = (long) offset * 4096L;
                if (position + 5L > region.length()) throw new IOException("Invalid entity region location");
                region.seek(position);
                int length = region.readInt();
                int compression = region.readUnsignedByte();
                // The stored length includes the compression byte and must fit in the allocated
                // sectors minus the 4-byte length field.
                if (length < 1 || length > sectors * 4096 - 4) throw new IOException("Invalid entity region length");
                byte[] bytes;
                // High bit marks a chunk stored in a separate .mcc file
                if ((compression & 128) != 0) {
                    // Index runs x-major within the 32×32 grid, so region -1 with index 33 gives
                    // chunk -31, -31.
                    int chunkX = regionX * 32 + index % 32;
                    int chunkZ = regionZ * 32 + index / 32;
                    bytes = Files.readAllBytes(path.resolveSibling("c." + chunkX + "." + chunkZ + ".mcc"));
                } else {
                    bytes = new byte[length - 1];
                    region.readFully(bytes);
                }
                ByteArrayInputStream raw = new ByteArrayInputStream(bytes);
                // With the external flag masked off, 1 is gzip, 2 is zlib and 3 is uncompressed.
                // Any other value throws and ends the census.
                try (DataInputStream input = new DataInputStream(switch (compression & 127) {
                    case 1 -> new GZIPInputStream(raw);
                    case 2 -> new InflaterInputStream(raw);
                    case 3 -> raw;
                    default -> throw new IOException("Unknown entity compression");
                })) {
                    // Reading is capped at 64 MiB of tag data per chunk.
                    ListTag entities = NbtIo.m_128934_(input, new NbtAccounter(64L * 1024L * 1024L)).m_128437_("Entities", 10);
                    for (int i = 0; i < entities.size(); i++) entity(entities.m_128728_(i));
                }
            }
        }
    }
}
