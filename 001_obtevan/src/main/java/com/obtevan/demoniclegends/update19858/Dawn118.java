/*
 * Defines a fixed block rectangle with a raised sea level that blends back to 63 away from it, and
 * tracks which chunks near it have had their ocean repaired. The data-load, chunk-load and save
 * handlers share the static MIGRATED set, keyed by dimension and chunk position. A saved stamp
 * marks a chunk as done, a load queues OceanRepair106.force118 for unmarked chunks, and a save
 * stamps only chunks that OceanRepair106 reports ready.
 */
package com.obtevan.demoniclegends.update19858;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19846.OceanChart106;
import com.obtevan.demoniclegends.update19846.OceanRepair106;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;

public final class Dawn118 {
    /**
     * The rectangle spans X to X+W-1 and Z to Z+D-1 inclusive.
     */
    public static final int X = 48864;
    public static final int Z = -16832;
    public static final int W = 1184;
    public static final int D = 1728;
    public static final int SEA = 89;
    private static final String STAMP = "DawnOcean19858";
    private static final Set<String> MIGRATED = new HashSet<>();

    /**
     * Gives the larger of the x and z distances outside the rectangle, which is zero on its edge
     * and negative inside. For example, x = X+W+99 = 50147 gives dx = 50147 - 50047 = 100.
     */
    public static int outside(int x, int z) {
        int dx = Math.max(X - x, x - (X + W - 1));
        int dz = Math.max(Z - z, z - (Z + D - 1));
        return Math.max(dx, dz);
    }

    // Raised sea level near the area, blending down to 63 between 128 and 384 blocks out.
    public static int sea(int x, int z) {
        int out = outside(x, z);
        if (out <= 128) return SEA;
        if (out >= 384) return 63;
        // At 256 blocks out this gives 89 - round(128 * 26 / 256) = 76; the 26 is the drop from 89
        // to 63 spread over 256 blocks.
        return SEA - (int)Math.round((out - 128) * 26.0 / 256.0);
    }

    public static int chunkSea(ChunkAccess chunk) {
        int minX = chunk.m_7697_().f_45578_ * 16;
        int minZ = chunk.m_7697_().f_45579_ * 16;
        // Clamping the rectangle's centre (49456, -15968) into the chunk's 16-block span picks the
        // chunk block nearest that centre.
        return sea(Math.max(minX, Math.min(minX + 15, X + W / 2)),
                Math.max(minZ, Math.min(minZ + 15, Z + D / 2)));
    }

    /**
     * At 380 blocks out the blend already rounds to 63, so a chunk counts only when its nearest
     * point is at most 379 blocks out.
     */
    public static boolean region(ChunkAccess chunk) {
        return chunkSea(chunk) > 63;
    }

    public static boolean above(int x, int y, int z) {
        int boundary = sea(x, z);
        return y > boundary;
    }

    public static boolean surface(ChunkAccess chunk, List<WorldAtlas76.Site> rows, int x, int z) {
        int boundary = sea(x, z);
        // x & 15 gives the local column for negative coordinates too (-1 & 15 = 15), and the
        // column's top may be at most one block above the sea level.
        return (boundary > 63 || OceanChart106.ocean(rows, x, z))
                && chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) <= boundary + 1;
    }

    public static boolean sand(ServerLevel level, BlockPos pos) {
        // Uses a 128-block margin around the rectangle, with exclusive upper bounds, and applies
        // only in the overworld.
        return pos.m_123341_() >= X - 128 && pos.m_123341_() < X + W + 128
                && pos.m_123343_() >= Z - 128 && pos.m_123343_() < Z + D + 128
                && level.m_46472_().m_135782_().toString().equals("minecraft:overworld")
                && WorldAtlas76.onePiece(level);
    }

    private static String key(ServerLevel level, ChunkAccess chunk) {
        return level.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_();
    }

    public static void read(ChunkDataEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !region(event.getChunk())) return;
        String key = key(level, event.getChunk());
        if (event.getData().m_128451_(STAMP) == 1) MIGRATED.add(key);
        else MIGRATED.remove(key);
    }

    public static void load(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)
                || !region(chunk) || !WorldAtlas76.onePiece(level)) return;
        // The check runs later on the server's task queue, so it reads MIGRATED as it stands at
        // that time, not at load time.
        level.m_7654_().execute(() -> {
            if (!MIGRATED.contains(key(level, chunk))) OceanRepair106.force118(level, chunk);
        });
    }

    public static void save(ChunkDataEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !region(event.getChunk())) return;
        String key = key(level, event.getChunk());
        // A chunk that is not ready loses its stamp and its marking, so the next load repairs it
        // again.
        if (OceanRepair106.ready118(level, event.getChunk())) {
            event.getData().m_128405_(STAMP, 1);
            MIGRATED.add(key);
        } else {
            event.getData().m_128473_(STAMP);
            MIGRATED.remove(key);
        }
    }

    public static void generatedOutside(WorldGenLevel level, ChunkAccess chunk) {
        // Only chunks near the zone that have no atlas site of their own get the repair, with an
        // empty site list.
        if (region(chunk) && WorldAtlas76.onePiece(level)
                && WorldAtlas76.at(level, chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_).isEmpty()) {
            OceanRepair106.generated(level, chunk, List.of());
        }
    }

    /**
     * Empties the markings for every dimension, so a chunk loaded later without a fresh data read
     * is repaired again.
     */
    public static void clear() {
        MIGRATED.clear();
    }

    private Dawn118() {}
}
