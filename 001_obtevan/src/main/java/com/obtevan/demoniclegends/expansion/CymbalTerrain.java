/*
 * Turns a cymbal impact into a single crater. It scans straight down from the victim for the first
 * block that is not skipped, then hands the crater to TerrainQueue with a radius and depth derived
 * from the yield. offsets builds and caches an ellipsoidal bowl of block offsets ordered from the
 * centre outward. Both static maps are cleared when the server stops.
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
    /**
     * A pending crater: owner id, ground position, the offset list for its yield, an expiry 40
     * past the level's m_46467_(), and a cursor into the offsets.
     */
    private static final class Job {
        final UUID owner;
        final BlockPos ground;
        final int[][] offsets;
        final long until;
        int cursor;

        Job(final LivingEntity owner, final BlockPos ground, final float yield) {
            this.owner = owner.m_20148_();
            this.ground = ground;
            this.offsets = CymbalTerrain.offsets(ExpansionPolicy.craterRadius(yield),
                    ExpansionPolicy.craterDepth(yield));
            this.until = owner.m_9236_().m_46467_() + 40L;
        }
    }

    public static final int SCANS_PER_TICK = 1024;
    public static final int BREAKS_PER_TICK = 96;
    public static final int MAX_JOBS = 16;
    /**
     * Weak keys mean this map does not by itself keep a ServerLevel reachable.
     */
    private static final Map<ServerLevel, ArrayDeque<Job>> JOBS = new WeakHashMap<>();
    /**
     * Keyed by reach*4+drop, which is unique because drop is at most 3; reach 5 and drop 2 give
     * key 22.
     */
    private static final Map<Integer, int[][]> OFFSETS = new HashMap<>();

    public static int[][] offsets(final int radius, final int depth) {
        // Radius is clamped to 2 through 6 and depth to 1 through 3, so every request maps to one
        // of fifteen shapes.
        final int reach = Math.max(2, Math.min(6, radius));
        final int drop = Math.max(1, Math.min(3, depth));
        final int key = reach * 4 + drop;
        final int[][] cached = OFFSETS.get(key);
        if (cached != null) return cached;
        final ArrayList<int[]> shape = new ArrayList<>();
        for (int dy = 0; dy < drop; dy++) {
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    final double horizontal = (double) (dx * dx + dz * dz) / (reach * reach);
                    final double vertical = (double) (dy * dy) / (drop * drop);
                    // Keeps offsets inside a half-ellipsoid; reach 2 and drop 1 keep the 13
                    // columns with dx²+dz² at most 4 on the top layer only.
                    if (horizontal + vertical <= 1.0) shape.add(new int[]{dx, -dy, dz});
                }
            }
        }
        // Sorts by distance with depth counted four times as heavily, so the centre and shallow
        // blocks come first.
        shape.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1] * 4 + o[2] * o[2]));
        // The cached array is returned to every caller as is, so callers must not modify it.
        final int[][] result = shape.toArray(int[][]::new);
        OFFSETS.put(key, result);
        return result;
    }

    public static void impact(final LivingEntity owner, final LivingEntity victim, final float yield) {
        // Only server levels count, the victim must be in the owner's level, and
        // TremorTerrain.allowed must pass.
        if (!(owner.m_9236_() instanceof ServerLevel level) || victim.m_9236_() != level
                || !TremorTerrain.allowed(level, owner)) return;
        // Starting 0.05 below the victim's position lands on the block under its feet rather than
        // the one it stands in.
        final BlockPos start = BlockPos.m_274446_(victim.m_20182_().m_82520_(0.0, -0.05, 0.0));
        // Checks nine positions downward; it stops without a crater when level.m_46805_ is false,
        // and it skips blocks whose state's m_60795_() is true.
        for (int drop = 0; drop <= 8; drop++) {
            final BlockPos target = start.m_7918_(0, -drop, 0);
            if (!level.m_46805_(target)) return;
            if (level.m_8055_(target).m_60795_()) continue;
            // Only the first qualifying block gets a crater, and the method returns right after
            // queueing it.
            TerrainQueue.crater(level, owner, new Vec3(target.m_123341_(), target.m_123342_(),
                            target.m_123343_()), ExpansionPolicy.craterRadius(yield),
                    ExpansionPolicy.craterDepth(yield), 8f, true, "cymbal");
            return;
        }
    }

    public static void tick(final TickEvent.ServerTickEvent event) {
    }

    /**
     * Also dropping the offset cache means shapes are rebuilt after a restart within the same
     * process.
     */
    @SubscribeEvent
    public static void stop(final ServerStoppedEvent event) {
        JOBS.clear();
        OFFSETS.clear();
    }

    private CymbalTerrain() {
    }
}
