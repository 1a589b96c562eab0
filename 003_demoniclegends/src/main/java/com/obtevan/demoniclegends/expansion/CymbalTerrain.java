/*
 * Works out where a hit should dig a crater and hands that crater to TerrainQueue. impact searches
 * straight down from the victim for the first non-air block and queues a crater there, sized by
 * ExpansionPolicy from the hit's power. offsets builds bowl-shaped tables of block offsets and
 * caches them by size. When the server stops, both static maps are cleared.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.performance.TerrainQueue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CymbalTerrain {
    public static final int SCANS_PER_TICK = 1024;
    public static final int BREAKS_PER_TICK = 96;
    public static final int MAX_JOBS = 16;

    /**
     * Job queues per level; the WeakHashMap holds each level key weakly.
     */
    private static final Map<ServerLevel, ArrayDeque<Job>> JOBS = new WeakHashMap<>();
    /**
     * Offset tables cached under the key built in offsets from the clamped radius and depth.
     */
    private static final Map<Integer, int[][]> OFFSETS = new HashMap<>();

    private static final class Job {
        final UUID owner;
        final BlockPos ground;
        final int[][] offsets;
        final long until;
        int cursor;

        Job(LivingEntity owner, BlockPos ground, float power) {
            this.owner = owner.m_20148_();
            this.ground = ground;
            offsets = offsets(ExpansionPolicy.craterRadius(power), ExpansionPolicy.craterDepth(power));
            // Expiry is 40 ticks after the time read from the owner's level at creation.
            until = owner.m_9236_().m_46467_() + 40L;
        }
    }

    public static int[][] offsets(int radius, int depth) {
        // Clamping limits the cache to radius 2 to 6 and depth 1 to 3.
        radius = Math.max(2, Math.min(6, radius));
        depth = Math.max(1, Math.min(3, depth));
        // The key is unique because depth never reaches 4; for example radius 6 and depth 3 give
        // 27.
        int key = radius * 4 + depth;
        int[][] cached = OFFSETS.get(key);
        if (cached != null) {
            return cached;
        }
        ArrayList<int[]> values = new ArrayList<>();
        for (int y = 0; y < depth; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    double horizontal = (double) (x * x + z * z) / (radius * radius);
                    double vertical = (double) (y * y) / (depth * depth);
                    // Keeps cells inside a half-ellipsoid; radius 2 and depth 1 keep 13 cells.
                    if (horizontal + vertical <= 1.0D) {
                        values.add(new int[]{x, -y, z});
                    }
                }
            }
        }
        // Sorts nearest cells first, weighting depth by 4 so shallow cells come before deep ones.
        values.sort(Comparator.comparingInt(v -> v[0] * v[0] + v[1] * v[1] * 4 + v[2] * v[2]));
        int[][] array = values.toArray(int[][]::new);
        OFFSETS.put(key, array);
        return array;
    }

    public static void impact(LivingEntity user, LivingEntity victim, float power) {
        if (!(user.m_9236_() instanceof ServerLevel level) || victim.m_9236_() != level || !TremorTerrain.allowed(level, user)) {
            return;
        }
        // The small downward shift makes a victim standing on a block start at that block.
        BlockPos start = BlockPos.m_274446_(victim.m_20182_().m_82520_(0.0D, -0.05D, 0.0D));
        // Checks the start and up to 8 blocks below it, and gives up as soon as the check at a
        // position fails.
        for (int i = 0; i <= 8; i++) {
            BlockPos pos = start.m_7918_(0, -i, 0);
            if (!level.m_46805_(pos)) {
                return;
            }
            if (!level.m_8055_(pos).m_60795_()) {
                TerrainQueue.crater(level, user, new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    ExpansionPolicy.craterRadius(power), ExpansionPolicy.craterDepth(power), 8.0F, true, "cymbal");
                return;
            }
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clearing here means the next server run starts with no jobs and rebuilds the offset
        // tables.
        JOBS.clear();
        OFFSETS.clear();
    }

    private CymbalTerrain() {
    }
}
