/*
 * Server-wide saved data named "newera_unique_weapons19522", holding claimed weapon keys and
 * pending reservations that map a key to the UUID string of a dropped item entity. available
 * reports nothing as free until a one-time census of saved player files completes. The first tick
 * without a complete census starts a daemon thread that gathers nested weapon ids from every .dat
 * file into a concurrent set. A later tick on the calling thread claims those ids and sets
 * complete only if the scan recorded no failure.
 */
package com.obtevan.demoniclegends.update19522;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class WeaponClaims19522 extends SavedData {
    public final Set<String> claimed = new HashSet<>();
    public final Map<String, String> pending = new HashMap<>();
    /**
     * Gates available and drops; it is persisted together with the census version.
     */
    public boolean complete;
    private boolean started;
    /**
     * The volatile fields are written by the census thread or by stop and read from tick.
     */
    private volatile boolean done;
    private volatile boolean stopping;
    private volatile String failure = "";
    private Thread worker;
    /**
     * Filled by the census thread and read by tick only after done is set.
     */
    private final Set<String> found = ConcurrentHashMap.newKeySet();

    public static WeaponClaims19522 get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                WeaponClaims19522::load, WeaponClaims19522::new, "newera_unique_weapons19522");
    }

    public static WeaponClaims19522 load(CompoundTag tag) {
        WeaponClaims19522 data = new WeaponClaims19522();
        // Both the completion flag and version 1 or higher are required, so data without the
        // version reruns the census while keeping its claims.
        data.complete = tag.m_128471_("PlayerCensusComplete") && tag.m_128451_("WeaponCensusVersion19528") >= 1;
        // Tag type 8 selects a list of string tags.
        ListTag owned = tag.m_128437_("Claimed", 8);
        for (int i = 0; i < owned.size(); i++) data.claimed.add(owned.m_128778_(i));
        CompoundTag reservations = tag.m_128469_("Pending");
        for (String key : reservations.m_128431_()) data.pending.put(key, reservations.m_128461_(key));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("PlayerCensusComplete", complete);
        tag.m_128405_("WeaponCensusVersion19528", 1);
        ListTag owned = new ListTag();
        // Sorting gives a stable order in the saved list.
        claimed.stream().sorted().forEach(value -> owned.add(StringTag.m_129297_(value)));
        tag.m_128365_("Claimed", owned);
        CompoundTag reservations = new CompoundTag();
        pending.forEach(reservations::m_128359_);
        tag.m_128365_("Pending", reservations);
        return tag;
    }

    public boolean available(String key) {
        return complete && !claimed.contains(key) && !pending.containsKey(key);
    }

    public void claim(String key) {
        if (key.isEmpty()) return;
        // The non-short-circuit | ensures a pending reservation is cleared even when the key was
        // already claimed, and either change triggers m_77762_.
        if (claimed.add(key) | pending.remove(key) != null) m_77762_();
    }

    public void reserve(String key, UUID id) {
        // Overwrites any earlier reservation for the same key.
        pending.put(key, id.toString());
        m_77762_();
    }

    public void release(String key, UUID id) {
        // The two-argument remove succeeds only when the stored UUID matches, so a different
        // entity cannot free this reservation.
        if (pending.remove(key, id.toString())) m_77762_();
    }

    public static Set<String> items(Tag tag) {
        Set<String> result = new HashSet<>();
        // The one-element array shares a single budget of 32768 visited tags across the whole
        // recursion.
        walk(tag, 0, new int[] {32768}, result);
        return result;
    }

    private static void walk(Tag tag, int depth, int[] budget, Set<String> result) {
        // Tags deeper than 16 levels return before spending budget, and every other visit uses one
        // unit.
        if (depth > 16 || budget[0]-- <= 0) return;
        if (tag instanceof CompoundTag compound) {
            String key = WeaponRules19522.canonical(compound.m_128461_("id"));
            // A compound whose id maps to a weapon is counted unless it has a Count of 0 or less;
            // a missing Count still counts.
            if (!key.isEmpty() && (!compound.m_128441_("Count") || compound.m_128445_("Count") > 0)) result.add(key);
            for (String childName : compound.m_128431_()) walk(compound.m_128423_(childName), depth + 1, budget, result);
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) walk(child, depth + 1, budget, result);
        }
    }

    public void tick(MinecraftServer server) {
        // started is not saved, so each loaded instance runs at most one census.
        if (!started && !complete) {
            started = true;
            Path players = server.m_129843_(LevelResource.f_78182_).resolve("playerdata");
            worker = new Thread(() -> {
                try {
                    if (Files.isDirectory(players)) try (Stream<Path> files = Files.list(players)) {
                        // Only file names ending in .dat are read, and the listing is collected
                        // before reading.
                        for (Path file : files.filter(path -> path.getFileName().toString().endsWith(".dat")).toList()) {
                            // stopping is checked between files, so a file already being read is
                            // finished first.
                            if (stopping) break;
                            try (InputStream raw = Files.newInputStream(file);
                                 DataInputStream input = new DataInputStream(new GZIPInputStream(raw))) {
                                // Each file is read with an NbtAccounter limit of 64 MiB.
                                found.addAll(items(NbtIo.m_128934_(input, new NbtAccounter(64L * 1024L * 1024L))));
                            }
                        }
                    }
                } catch (Exception error) {
                    failure = error.getClass().getSimpleName();
                    System.err.println("[New Era] Existing weapon ownership scan failed: " + failure);
                } finally {
                    done = true;
                }
            }, "New-Era-Weapon-Ownership-Census");
            worker.setDaemon(true);
            worker.start();
        }
        if (done && !complete) {
            // Partial results are claimed even after a failure, but complete stays false, so drops
            // remain off.
            found.forEach(this::claim);
            if (failure.isEmpty()) {
                complete = true;
                m_77762_();
            }
        }
    }

    public void stop() {
        stopping = true;
        // Sets the flag that the file loop checks and also interrupts the thread.
        if (worker != null) worker.interrupt();
    }
}
