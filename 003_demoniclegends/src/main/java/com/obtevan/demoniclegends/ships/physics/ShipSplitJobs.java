/*
 * Queues player-requested ship splits and advances each one a budgeted slice per server tick until
 * two floating halves are spawned. start checks a request and enqueues a Capture. At the start of
 * every server tick, tick resets the per-tick section set, sets the three shared work budgets by
 * whether the previous tick ran slow, gives each queued Capture one turn in queue order, then
 * ticks FloatingShips. A Capture moves through phases that collect the hull cells, measure the
 * water around it, gather connected decoration and superstructure, check each block and sort it to
 * a side of the cut, pack both halves, build RigidHull snapshots on a single background thread and
 * finally spawn two FloatingShipEntity instances on the server thread. stop drops the queue, the
 * tracked ships and the worker when the server stops.
 */
package com.obtevan.demoniclegends.ships.physics;

import com.obtevan.demoniclegends.expansion.TremorTerrain;
import com.obtevan.demoniclegends.integration.CrewLink;
import com.obtevan.demoniclegends.ships.ShipSlicer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subscribed to the Forge bus so tick and stop receive server events; all state is static and
 * shared by every job on the server.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShipSplitJobs {

    /**
     * Pending split jobs, processed round-robin; start admits a new job only while fewer than two
     * are queued.
     */
    private static final ArrayDeque<Capture> JOBS = new ArrayDeque<>();
    private record Section(ServerLevel level, long coordinates) {}
    /**
     * Shared budgets that Capture and its helpers draw grants from; each is switched by
     * pressure(slow) at the start of every tick.
     */
    static final ShipWorkBudget CONVERSION = new ShipWorkBudget(256, 1_500_000L);
    static final ShipWorkBudget PLANNING = new ShipWorkBudget(8192, 1_500_000L);
    static final ShipWorkBudget CONTACTS = new ShipWorkBudget(384, 750_000L);
    /**
     * Server tick counter, incremented once per tick START; jobs compare it to their birth tick to
     * time out after 2,400 ticks.
     */
    static long clock;
    /**
     * started holds the nanoTime of the current tick's START phase, and slow records whether START
     * to END took more than 40 ms, which throttles the budgets on the next tick.
     */
    private static long started;
    private static boolean slow;
    // Chunk sections touched during the current tick; at most four are
    // allowed per tick.
    private static final Set<Section> SECTIONS = new HashSet<>();
    // Lazily started daemon thread that builds rigid hulls; shut down on
    // ServerStopped.
    private static ExecutorService worker;

    /**
     * Creates the single-thread executor on first use, or again after stop has shut it down, so
     * later splits still get a live worker; the thread is a daemon and does not keep the JVM
     * alive.
     */
    static synchronized ExecutorService worker() {
        if (worker == null || worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "NewEra-rigid-hull-builder");
                thread.setDaemon(true);
                return thread;
            });
        }
        return worker;
    }

    /**
     * Always returns true, whether the request is rejected with an action-bar message or queued;
     * rejections happen before any world state is read or changed.
     */
    public static boolean start(ServerPlayer player, long[] source, int water, double ox, double oz,
                                double dx, double dz, int range, int base, int height, double width) {
        // Players outside a ServerLevel are ignored without a message.
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        if (!TremorTerrain.allowed(level, player)) {
            say(player, "Ship physics respects mobGriefing and New Era destruction settings.");
            return true;
        }
        // Caps concurrent work: at most two queued jobs and fewer than eight floating ships in
        // this level when a job is admitted.
        if (JOBS.size() >= 2 || FloatingShips.count(level) >= 8) {
            say(player, "Ship splitting is busy. Wrecks clear automatically within 2 minutes; "
                    + "you can also recover one with /newera_ship anchor.");
            return true;
        }
        // A source outside 24 to 65,536 packed cells is refused before any phase runs; the same
        // 65,536 limit is enforced again later as cells grow.
        if (source.length < 24 || source.length > 65_536) {
            say(player, "That vessel exceeds the safe floating-ship limit.");
            return true;
        }
        // The water value is stored one higher than given; it only lasts until phase -2 replaces
        // it with the measured median.
        JOBS.add(new Capture(player, level, source, water + 1, ox, oz, dx, dz, range, base, height, width));
        return true;
    }

    /** Shows a status message on the player's action bar. */
    static void say(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // The END phase only measures this tick's duration, so slow reflects the tick that just
        // finished; the check on started skips the very first END, before any START has run.
        if (event.phase == TickEvent.Phase.END) {
            if (started != 0L) slow = System.nanoTime() - started > 40_000_000L;
            return;
        }
        started = System.nanoTime();
        clock++;
        SECTIONS.clear();
        PLANNING.pressure(slow);
        CONVERSION.pressure(slow);
        CONTACTS.pressure(slow);
        // Visits only the jobs present when the loop starts, each exactly once: a job is taken
        // from the front, ticked and put back at the end unless it finished, so jobs share the
        // budgets in turn.
        for (int remaining = JOBS.size(); remaining-- > 0 && !JOBS.isEmpty();) {
            Capture capture = JOBS.removeFirst();
            capture.tick();
            if (!capture.done) JOBS.addLast(capture);
        }
        FloatingShips.tickAll();
    }

    /**
     * Admits at most four distinct chunk sections per tick (SECTIONS is cleared at every tick
     * START); a section already admitted this tick is always allowed again.
     */
    static boolean section(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // Packs the section coordinates into one long: x into 22 bits at 42, z into 22 bits at 20,
        // y into the low 20 bits. For block (35, 70, -1) the section is (2, 4, -1), giving 2<<42 |
        // 0x3FFFFF<<20 | 4, with -1 masked to all ones.
        long key = ((long) (pos.m_123341_() >> 4) & 0x3FFFFFL) << 42
                | ((long) (pos.m_123343_() >> 4) & 0x3FFFFFL) << 20
                | ((long) (pos.m_123342_() >> 4) & 0xFFFFFL);
        Section section = new Section(level, key);
        if (SECTIONS.contains(section)) return true;
        if (SECTIONS.size() >= 4) return false;
        SECTIONS.add(section);
        return true;
    }

    /**
     * shutdownNow interrupts a running hull build, and clearing worker lets worker() create a
     * fresh executor if jobs start again.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        JOBS.clear();
        FloatingShips.clear();
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    /**
     * All three checks must pass and are evaluated in order under CrewLink.asActor; the Forge
     * destroy event is fired only when the first two succeed.
     */
    public static boolean permission(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return CrewLink.asActor(player, () -> level.m_7966_(player, pos)
                && state.canEntityDestroy(level, pos, player)
                && ForgeEventFactory.onEntityDestroyBlock(player, pos, state));
    }

    /** Finite-state machine performing every expensive step in small budgeted slices. */
    static final class Capture {
        /**
         * Per-job snapshot state. cells grows from source through decoration and superstructure
         * additions, and visited holds every cell already added or examined so that none is added
         * twice.
         */
        final ServerPlayer player;
        final ServerLevel level;
        final java.util.ArrayList<Long> cells;
        /**
         * Starts as start's value plus one; phase -2 overwrites it with the median outside water
         * height plus one, and this value bounds the neighbor search and is passed to each
         * RigidHull.
         */
        int water;
        final int range;
        final int base;
        final int height;
        final double ox;
        final double oz;
        final double dx;
        final double dz;
        final double width;
        final long[] source;
        /**
         * Tick on which the job was created; tick abandons the job once the clock is more than
         * 2,400 ticks past it.
         */
        final long born;
        /**
         * Index 0 and 1 are the two sides returned by HullCut.side; each list holds packed cells
         * with a matching palette index at the same position in palettes.
         */
        final java.util.ArrayList<Long>[] halves;
        final java.util.ArrayList<Short>[] palettes;
        /**
         * Cells that HullCut.side puts on the cut (side 2), with their palette indices in
         * cutPalette; these go to neither half and are stored on the first entity in finish.
         */
        final java.util.ArrayList<Long> cuts = new java.util.ArrayList<>();
        final java.util.ArrayList<Short> cutPalette = new java.util.ArrayList<>();
        /**
         * Maps each distinct BlockState by identity to its position in states, so palette indices
         * are dense and start at 0.
         */
        final java.util.IdentityHashMap<BlockState, Integer> paletteMap = new java.util.IdentityHashMap<>();
        final java.util.ArrayList<BlockState> states = new java.util.ArrayList<>();
        /**
         * Block entity tags of non-cut cells, keyed by packed cell; finish hands each one to the
         * half whose hull contains that cell.
         */
        final java.util.Map<Long, CompoundTag> cargo = new java.util.HashMap<>();
        /**
         * Side (0, 1 or 2) of each cell checked in phase 1; phase 2 reads it to find adjacent
         * cells that bridge the two halves.
         */
        final java.util.Map<Long, Byte> sideMap = new java.util.HashMap<>();
        /**
         * One box per half, ordered minX, minY, minZ, maxX, maxY, maxZ; the extreme starting
         * values make the first cell set every entry.
         */
        final int[][] bounds = {
                {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE},
                {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE}};
        /**
         * Cursor within the current phase's list; each phase resets it to 0 when it advances. In
         * phase -2 it encodes side * 33 + step.
         */
        int at;
        /**
         * Phases run -1, -2, 0, 1, 2, then prepare sets 3, then 4 and 5; a failure sets done and
         * stops the loop wherever the phase is.
         */
        int phase = -1;
        /**
         * Running total of block entity tag sizes; phase 1 fails once it passes 524,288.
         */
        int cargoBytes;
        int decorationCount;
        boolean done;
        int check;
        /**
         * Direction index 0 to 5 into the six axis offsets of phase 0; at advances only after all
         * six neighbors of a cell are tried.
         */
        int neighbor;
        /**
         * Filled by prepare and phases 3 and 4, then read by make on the worker thread; they are
         * not changed again after phase 5 starts.
         */
        int[][] packedCells;
        short[][] packedPalette;
        int[] packedStates;
        // Hull build running on the worker; null until phase 5.
        CompletableFuture<RigidHull[]> built;
        /**
         * Seeded with every source cell in phase -1, so the neighbor search and superstructure
         * scan never re-add a cell that is already part of the hull.
         */
        final HashSet<Long> visited = new HashSet<>();
        HullCut plane;
        /**
         * Bounds of the source cells, in the same min/max order as bounds; the superstructure scan
         * later extends it, and fitCut fits the cut plane to it.
         */
        final int[] originalBounds = {
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        /**
         * Height of the first water found outside each of the four corners of originalBounds;
         * Integer.MIN_VALUE means no water was found there.
         */
        final int[] outsideWater = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        /**
         * Superstructure iterator created on the first phase-0 grant; upperDone becomes true once
         * it is exhausted, so it runs only once.
         */
        private ShipSuperstructure upper;
        private boolean upperDone;

        /**
         * The plane built here is refitted twice before any block is classified: once after the
         * water probe and again after the superstructure scan.
         */
        Capture(ServerPlayer player, ServerLevel level, long[] s, int water,
                double ox, double oz, double dx, double dz, int range, int base, int height, double width) {
            this.player = player;
            this.level = level;
            this.source = s;
            this.cells = new java.util.ArrayList<>(s.length + 512);
            this.water = water;
            this.ox = ox;
            this.oz = oz;
            this.dx = dx;
            this.dz = dz;
            this.range = range;
            this.base = base;
            this.height = height;
            this.width = width;
            this.born = ShipSplitJobs.clock;
            this.plane = new HullCut(ox, oz, dx, dz, range, base, height, width);
            this.halves = new java.util.ArrayList[]{new java.util.ArrayList<>(), new java.util.ArrayList<>()};
            this.palettes = new java.util.ArrayList[]{new java.util.ArrayList<>(), new java.util.ArrayList<>()};
        }

        /** Aborts before any live block is removed. */
        void fail(String message) {
            done = true;
            ShipSplitJobs.say(player, message + " No ship blocks were moved.");
        }

        /**
         * Runs as many state-machine steps as the PLANNING budget grants this tick; each loop pass
         * does one small unit of work and keeps its position in at, neighbor and the upper
         * iterator.
         */
        void tick() {
            // A player who dies, changes level or waits past 2,400 ticks ends the job silently,
            // with no message.
            if (!player.m_6084_() || player.m_9236_() != level
                    || ShipSplitJobs.clock - born > 2_400L) {
                done = true;
                return;
            }
            if (!TremorTerrain.allowed(level, player)) {
                fail("Ship conversion cancelled because terrain destruction is disabled.");
                return;
            }
            // upperPlanning both draws one PLANNING grant and, during phase 0, runs the
            // superstructure scan first, so the neighbor search only starts after the scan is
            // finished.
            while (!done && upperPlanning(ShipSplitJobs.PLANNING, ShipSplitJobs.clock, this)) {
                // Phase -1 copies one source cell per grant into cells and visited and widens
                // originalBounds.
                if (phase == -1) {
                    if (at == source.length) {
                        phase = -2;
                        at = 0;
                        continue;
                    }
                    long cell = source[at++];
                    cells.add(cell);
                    visited.add(cell);
                    int x = ShipSlicer.x(cell);
                    int y = ShipSlicer.y(cell);
                    int z = ShipSlicer.z(cell);
                    originalBounds[0] = Math.min(originalBounds[0], x);
                    originalBounds[1] = Math.min(originalBounds[1], y);
                    originalBounds[2] = Math.min(originalBounds[2], z);
                    originalBounds[3] = Math.max(originalBounds[3], x);
                    originalBounds[4] = Math.max(originalBounds[4], y);
                    originalBounds[5] = Math.max(originalBounds[5], z);
                } else if (phase == -2) {
                    // Phase -2 probes one block per grant at the four diagonal corners just
                    // outside originalBounds, 33 heights per corner; the first hit jumps at to the
                    // start of the next corner.
                    int side = at / 33;
                    int step = at % 33;
                    // side 4 means all corners are probed. Example: hits at heights 62, 63 and 62
                    // sort to [62, 62, 63], the middle entry is 62, so water becomes 63; with only
                    // two hits the upper one is taken.
                    if (side == 4) {
                        int[] waters = Arrays.stream(outsideWater)
                                .filter(y -> y != Integer.MIN_VALUE).sorted().toArray();
                        if (waters.length < 2) {
                            fail("There is not enough open water around this hull.");
                            continue;
                        }
                        water = waters[waters.length / 2] + 1;
                        // fitCut may fail and set done; phase still moves to 0, but the loop
                        // condition stops on done.
                        fitCut();
                        phase = 0;
                        at = 0;
                        continue;
                    }
                    // Corners 0 and 2 use minX - 1 and corners 1 and 3 use maxX + 1; corners 0 and
                    // 1 use minZ - 1 and corners 2 and 3 use maxZ + 1.
                    int x = side % 2 == 0 ? originalBounds[0] - 1 : originalBounds[3] + 1;
                    int z = side < 2 ? originalBounds[2] - 1 : originalBounds[5] + 1;
                    // Scans downward from 16 above the level's m_5736_() value, so step 0 to 32
                    // covers 33 heights.
                    int y = level.m_5736_() + 16 - step;
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.m_46805_(pos)) {
                        fail("Load the water around the entire ship first.");
                        continue;
                    }
                    if (level.m_46801_(pos)) {
                        outsideWater[side] = y;
                        at = (side + 1) * 33;
                    } else {
                        at++;
                    }
                } else if (phase == 0) {
                    // Phase 0 tries one of six axis neighbors per grant for every cell; cells
                    // added here are appended to cells, so their own neighbors are tried later in
                    // the same pass.
                    if (at == cells.size()) {
                        at = 0;
                        phase = 1;
                        continue;
                    }
                    long cell = cells.get(at);
                    int[][] directions = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
                    int[] offset = directions[neighbor++];
                    if (neighbor == 6) {
                        neighbor = 0;
                        at++;
                    }
                    int x = ShipSlicer.x(cell) + offset[0];
                    int y = ShipSlicer.y(cell) + offset[1];
                    int z = ShipSlicer.z(cell) + offset[2];
                    long neighbor = ShipSlicer.pack(x, y, z);
                    // Neighbors are ignored below the higher of water - 1 and the hull floor,
                    // outside the (possibly extended) originalBounds, or if already visited; a
                    // cell is marked visited before its block is read, so each position is read at
                    // most once.
                    if (y < Math.max(water - 1, originalBounds[1]) || y > originalBounds[4]
                            || x < originalBounds[0] || x > originalBounds[3]
                            || z < originalBounds[2] || z > originalBounds[5]
                            || visited.contains(neighbor)) continue;
                    visited.add(neighbor);
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.m_46805_(pos)) {
                        fail("Load the entire ship first.");
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    // Only blocks whose registry name HullCut.decoration accepts join the ship; up
                    // to 2,048 may join, and the total cell count stays below 65,536.
                    if (HullCut.decoration(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())))) {
                        if (++decorationCount > 2_048 || cells.size() >= 65_536) {
                            fail("The connected garden is too large to move safely.");
                            continue;
                        }
                        cells.add(neighbor);
                    }
                } else if (phase == 1) {
                    // Phase 1 reads each cell once, rejects the whole job on an empty block, a
                    // value from m_60800_ outside 0 to 12, or a failed permission check, and
                    // records its palette entry and side.
                    if (at == cells.size()) {
                        phase = 2;
                        at = 0;
                        continue;
                    }
                    long cell = cells.get(at++);
                    BlockPos pos = new BlockPos(ShipSlicer.x(cell),
                            ShipSlicer.y(cell), ShipSlicer.z(cell));
                    if (!level.m_46805_(pos)) {
                        fail("Load the entire ship first.");
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F
                            || state.m_60800_(level, pos) > 12.0F
                            || !ShipSplitJobs.permission(level, player, pos, state)) {
                        fail("A protected, changed, or unsupported block prevents moving this vessel.");
                        continue;
                    }
                    // New states are appended to states as they are first seen, so an index equals
                    // the state's position in that list.
                    int paletteIndex = paletteMap.computeIfAbsent(state, value -> {
                        states.add(value);
                        return states.size() - 1;
                    });
                    // Indices start at 0, so this allows at most 2,048 distinct states before
                    // failing.
                    if (paletteIndex >= 2_048) {
                        fail("The ship uses too many different block states.");
                        continue;
                    }
                    // HullCut.side returns 0 or 1 for a half and 2 for the cut; cut cells get no
                    // bounds, cargo or half size limit here, only the count limit in prepare.
                    byte side = plane.side(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state.m_155947_());
                    if (side == 2) {
                        cuts.add(cell);
                        cutPalette.add((short) paletteIndex);
                        sideMap.put(cell, (byte) 2);
                    } else {
                        byte half = side;
                        halves[half].add(cell);
                        palettes[half].add((short) paletteIndex);
                        sideMap.put(cell, side);
                        // A half may hold 32,768 cells; the cell is already added when the check
                        // fails, but done stops all further work.
                        if (halves[half].size() > 32_768) {
                            fail("One half exceeds 32,768 movable blocks.");
                            continue;
                        }
                        int[] box = bounds[half];
                        box[0] = Math.min(box[0], pos.m_123341_());
                        box[1] = Math.min(box[1], pos.m_123342_());
                        box[2] = Math.min(box[2], pos.m_123343_());
                        box[3] = Math.max(box[3], pos.m_123341_());
                        box[4] = Math.max(box[4], pos.m_123342_());
                        box[5] = Math.max(box[5], pos.m_123343_());
                        // Only non-cut cells contribute cargo; the tag is counted toward
                        // cargoBytes before the entry and byte limits (512 tags, 524,288) are
                        // checked.
                        BlockEntity blockEntity = level.m_7702_(pos);
                        if (blockEntity != null) {
                            CompoundTag tag = blockEntity.m_187480_();
                            cargoBytes += tag.m_263179_();
                            if (cargo.size() >= 512 || cargoBytes > 524_288) {
                                fail("The ship's stored container data exceeds the safe limit.");
                                continue;
                            }
                            cargo.put(cell, tag);
                        }
                    }
                } else if (phase == 2) {
                    // Phase 2 checks each half cell against its +x, +y and +z neighbors; checking
                    // only positive directions still covers every adjacent pair once.
                    if (at == cells.size()) {
                        prepare();
                        continue;
                    }
                    long value = cells.get(at++);
                    Byte side = sideMap.get(value);
                    // Cut cells and cells with no recorded side are skipped; only cells on half 0
                    // or 1 can bridge.
                    if (side == null || side == 2) continue;
                    for (int[] offset : new int[][]{{1,0,0},{0,1,0},{0,0,1}}) {
                        long adjacent = ShipSlicer.pack(
                                ShipSlicer.x(value) + offset[0],
                                ShipSlicer.y(value) + offset[1],
                                ShipSlicer.z(value) + offset[2]);
                        // HullCut.bridge decides, from both sides and whether each cell holds
                        // cargo, whether this pair links the halves; one link fails the job, and
                        // break leaves the offset loop while done ends the outer loop.
                        if (!HullCut.bridge(side, sideMap.get(adjacent),
                                cargo.containsKey(value), cargo.containsKey(adjacent))) continue;
                        fail("This cut does not fully separate the ship. Aim through its full length or increase bounty.");
                        break;
                    }
                } else if (phase == 3 || phase == 4) {
                    // Phase 3 packs half 0 and phase 4 packs half 1; each cell is stored relative
                    // to its half's min corner, with its palette index at the same position.
                    int half = phase - 3;
                    if (at == halves[half].size()) {
                        at = 0;
                        if (phase == 3) {
                            phase = 4;
                            continue;
                        }
                        // Both hulls are built together on the worker thread from the packed
                        // arrays, and the tick ends at once; the result is only read later by
                        // finish on the server thread.
                        built = CompletableFuture.supplyAsync(() -> new RigidHull[]{make(0), make(1)},
                                ShipSplitJobs.worker());
                        phase = 5;
                        return;
                    }
                    long cell = halves[half].get(at);
                    int[] box = bounds[half];
                    packedCells[half][at] = RigidHull.pack(ShipSlicer.x(cell) - box[0],
                            ShipSlicer.y(cell) - box[1], ShipSlicer.z(cell) - box[2]);
                    packedPalette[half][at] = palettes[half].get(at);
                    at++;
                } else if (phase == 5) {
                    // Phase 5 polls once per tick and does no budgeted work; finish runs on the
                    // first tick the future is complete, whether it succeeded or failed.
                    if (built.isDone()) finish();
                    return;
                }
            }
        }

        /**
         * Sizes are inclusive spans: a half from minX 10 to maxX 19 is 10 blocks wide.
         */
        RigidHull make(int half) {
            int[] box = bounds[half];
            return new RigidHull(box[0], box[1], box[2], box[3]-box[0]+1, box[4]-box[1]+1,
                    box[5]-box[2]+1, water, packedCells[half], packedPalette[half], packedStates);
        }
        /**
         * Requires 1 to 8,192 cut cells and at least 12 cells per half; each half's span on each
         * axis must stay at most 192 (max - min below 192).
         */
        void prepare() {
            if (cuts.size() < 1 || cuts.size() > 8_192
                    || halves[0].size() < 12 || halves[1].size() < 12) {
                fail("Aim through the middle of a floating ship to create two substantial halves.");
                return;
            }
            for (int[] box : bounds) {
                if (box[3] - box[0] >= 192 || box[4] - box[1] >= 192
                        || box[5] - box[2] >= 192) {
                    fail("The vessel is too wide for the floating-ship safety limit.");
                    return;
                }
            }
            // Arrays are sized to the final half counts so phases 3 and 4 can write them by index.
            packedCells = new int[][]{new int[halves[0].size()], new int[halves[1].size()]};
            packedPalette = new short[][]{new short[halves[0].size()], new short[halves[1].size()]};
            // Converts the palette to block state ids once, so both hulls share the same id table
            // and palette index.
            packedStates = states.stream().mapToInt(Block::m_49956_).toArray();
            at = 0;
            phase = 3;
        }
        /**
         * Runs on the server thread after the hull build completes; a join failure becomes a
         * CompletionException, which is reported as a failed snapshot.
         */
        void finish() {
            // Two more halves are about to be added, so more than six existing ones would take the
            // level past eight.
            if (FloatingShips.count(level) > 6) {
                fail("Too many floating ship halves are loaded.");
                return;
            }
            RigidHull[] hulls;
            try {
                hulls = built.join();
            } catch (java.util.concurrent.CompletionException exception) {
                fail("The ship snapshot could not be built safely.");
                return;
            }
            // Each half records the splitting player and its partner's UUID.
            FloatingShipEntity entity = new FloatingShipEntity(FloatingShipRegistry.HALF.get(), level);
            FloatingShipEntity other = new FloatingShipEntity(FloatingShipRegistry.HALF.get(), level);
            RigidHull hull = hulls[0];
            RigidHull hull1 = hulls[1];
            // Each half records the player and the other half's UUID, and gets the perpendicular
            // of the cut direction (dz, -dx) with opposite signs and a -1 or 1 marker, so the
            // halves are set up as mirrors of each other.
            entity.setup(hull, player.m_20148_(), other.m_20148_(), dz, -dx, -1);
            other.setup(hull1, player.m_20148_(), entity.m_20148_(), -dz, dx, 1);
            for (int index = 0; index < 2; index++) {
                FloatingShipEntity target = index == 0 ? entity : other;
                RigidHull half = target.hull;
                // Each cargo tag is offered to both halves; a non-negative index from half.index
                // places it in that half.
                for (java.util.Map.Entry<Long, CompoundTag> entry : cargo.entrySet()) {
                    long value = entry.getKey();
                    int relocated = half.index(ShipSlicer.x(value) - half.minX,
                            ShipSlicer.y(value) - half.minY,
                            ShipSlicer.z(value) - half.minZ);
                    if (relocated >= 0) target.cargo.put(relocated, entry.getValue());
                }
            }
            // Store the cut cells and their block states on the first half.
            entity.getPersistentData().m_128388_("CutCells",
                    cuts.stream().mapToLong(Long::longValue).toArray());
            // cutPalette holds shorts, and masking with 0xFFFF turns each back into a non-negative
            // index into states before it is mapped to its state id.
            int[] stateIds = new int[cuts.size()];
            for (int i = 0; i < stateIds.length; i++) {
                stateIds[i] = Block.m_49956_(states.get(cutPalette.get(i) & 0xFFFF));
            }
            entity.getPersistentData().m_128385_("CutStates", stateIds);
            // The second entity is only added if the first was accepted; on any rejection both are
            // handled with m_146870_ before the failure is reported.
            boolean accepted = level.m_7967_(entity) && level.m_7967_(other);
            if (!accepted) {
                entity.m_146870_();
                other.m_146870_();
                fail("The world rejected the floating ship entities.");
                return;
            }
            // Both halves are tracked only after the level has accepted both.
            FloatingShips.track(entity);
            FloatingShips.track(other);
            done = true;
            ShipSplitJobs.say(player, "Ship split underway. The halves tip, sink and despawn after 2 minutes. "
                    + "Recover blocks or contents before then with /newera_ship anchor.");
        }

        /**
         * A plane that HullCut.fit rejects with IllegalArgumentException fails the job, using the
         * exception's message as the player text.
         */
        private void fitCut() {
            try {
                plane = plane.fit(originalBounds);
            } catch (IllegalArgumentException exception) {
                fail(exception.getMessage());
            }
        }

        /**
         * Serves as the loop condition in tick. Outside phase 0, or after the scan is done, it
         * just asks for one grant; in phase 0 it first scans the superstructure, spending one
         * grant per position, and returns false whenever the budget or a check stops it.
         */
        private static boolean upperPlanning(ShipWorkBudget budget, long now, Capture capture) {
            if (capture.phase != 0 || capture.upperDone) return budget.grant(now);
            // A null from ShipSuperstructure.create means the footprint from originalBounds, water
            // and height is too large.
            if (capture.upper == null) {
                capture.upper = ShipSuperstructure.create(capture.originalBounds, capture.water,
                        capture.height, capture.level.m_151558_());
                if (capture.upper == null) {
                    capture.fail("The full ship footprint exceeds the safe floating-ship dimensions.");
                    return false;
                }
            }
            // The iterator keeps its place across ticks, so a scan stopped by the budget resumes
            // on the next tick where it left off.
            while (capture.upper.hasNext()) {
                if (!budget.grant(now)) return false;
                long packed = capture.upper.next();
                int x = ShipSlicer.x(packed);
                int y = ShipSlicer.y(packed);
                int z = ShipSlicer.z(packed);
                BlockPos pos = new BlockPos(x, y, z);
                if (!capture.level.m_46805_(pos)) {
                    capture.fail("Load the entire mast and sails before splitting this ship.");
                    return false;
                }
                BlockState state = capture.level.m_8055_(pos);
                // Empty positions, blocks whose registry name candidateAt rejects at this x and z,
                // and already visited cells are skipped without counting toward the 65,536 cell
                // limit.
                if (state.m_60795_() || !capture.upper.candidateAt(String.valueOf(
                        ForgeRegistries.BLOCKS.getKey(state.m_60734_())), x, z)) continue;
                if (capture.visited.contains(packed)) continue;
                if (capture.cells.size() >= 65_536) {
                    capture.fail("The complete mast and sails exceed the safe ship size.");
                    return false;
                }
                capture.visited.add(packed);
                capture.cells.add(packed);
                // Widens originalBounds so the later neighbor search and the refit cut plane cover
                // the mast and sails.
                ShipSuperstructure.extend(capture.originalBounds, x, y, z);
            }
            capture.upperDone = true;
            // The plane is rebuilt from the original aim parameters and fitted again to the
            // extended bounds, replacing the fit made after the water probe.
            capture.plane = new HullCut(capture.ox, capture.oz, capture.dx, capture.dz,
                    capture.range, capture.base, capture.height, capture.width);
            capture.fitCut();
            // The first phase-0 neighbor step may then run in this same loop pass if the fit
            // succeeded and a grant remains.
            return !capture.done && budget.grant(now);
        }
    }

}
