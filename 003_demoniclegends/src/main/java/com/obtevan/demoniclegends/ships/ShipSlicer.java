/*
 * Runs queued jobs, each advanced a bounded amount per scheduler tick. A job looks along its
 * caller's horizontal aim for wooden blocks, flood-fills the connected built structure, and checks
 * that it floats in water with few ground contacts. It then sorts the structure's blocks into
 * buckets by distance and removes them as a wave advances, damaging hostile targets the wave
 * crosses. All world access goes through the Access callback, and classify turns block ids into
 * the bit flags that the cache stores. start queues a job after its checks and charges energy;
 * tick then drives each job through its phases under shared step and time budgets.
 */
package com.obtevan.demoniclegends.ships;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.LongSupplier;

/**
 * Queued, time-budgeted job that finds a floating wooden ship in front of the
 * player, validates it, and cuts it apart behind a moving wave.
 */
public final class ShipSlicer {

    /**
     * Callback surface a job uses for every world, player and effect interaction; read and remove
     * may return DEFER to ask for a retry, and scan is consulted before either is called.
     */
    public interface Access {
        Object owner();
        long now();
        boolean live();
        boolean free();
        boolean sword();
        boolean ready();
        boolean pay(int energy);
        void commit(int energy);
        void release();
        double bounty();
        double[] pose();
        int seaLevel();
        int minY();
        int maxY();
        boolean allowed();
        boolean scan();
        int read(int x, int y, int z);
        int remove(int x, int y, int z);
        void message(String text);
        void wave(double x, double base, double z, double height,
                  double forwardX, double forwardZ);
        void spark(double x, double y, double z, boolean bright);
        List<?> targets(double minX, double minY, double minZ,
                        double maxX, double maxY, double maxZ);
        boolean hostile(Object target);
        double[] box(Object target);
        void hit(Object target, float damage);

        /** Return true only after the ship has actually been handed off. */
        default boolean floatShip(long[] blocks, int waterTop, double ox, double oz,
                                  double dx, double dz, int range, int base,
                                  int height, double width) {
            // With this default, the cut phase goes on to remove the blocks itself.
            return false;
        }
    }

    /**
     * Scale of one job: search and wave reach in blocks, wave height, half-width of the cut
     * corridor, and damage per hit.
     */
    public record Size(int range, int height, double width, float damage) {}

    /**
     * Maps bounty to a factor t = sqrt(clamp(bounty / 3e9, 0, 1)), so the size grows quickly at
     * small bounties. A non-finite bounty counts as zero, giving range 128, height 192, width 0.65
     * and damage 14. A bounty of 0.75e9 gives t = 0.5, which yields 192, 224, 1.05 and 27; a
     * bounty of 3e9 or more gives 256, 256, 1.45 and 40.
     */
    public static Size size(double bounty) {
        double b = Double.isFinite(bounty) ? bounty : 0.0;
        double t = Math.max(0.0, Math.min(1.0, b / 3.0E9));
        t = Math.sqrt(t);
        return new Size((int) Math.round(128 + 128 * t),
                (int) Math.round(192 + 64 * t),
                0.65 + 0.80 * t,
                (float) (14 + 26 * t));
    }

    /**
     * COST is both the amount that start checks with pay and the amount it charges with commit.
     */
    public static final int SLOT = 16, COST = 600, COOLDOWN = 600;
    public static final int MAX_JOBS = 6;
    /**
     * Per-job caps: blocks in one surveyed structure, uncached world reads, blocks queued for
     * cutting, and job age in ticks of access.now().
     */
    public static final int MAX_COMPONENT = 65_536;
    public static final int MAX_READS = 196_608;
    public static final int MAX_CUT = 8_192;
    public static final int MAX_AGE = 600;
    /**
     * MAX_OPS is the step budget shared by all jobs per scheduler call; QUANTUM caps one job's
     * share and also the height-histogram length.
     */
    public static final int MAX_OPS = 16_384;
    public static final int QUANTUM = 4_096;

    /**
     * DEFER is a sentinel from read and remove meaning the value is not available on this step;
     * the constants after it are bit flags combined by classify and stored in the cache.
     */
    public static final int DEFER = -1;
    public static final int AIR = 1;
    public static final int WATER = 2;
    public static final int CRAFT = 4;
    public static final int WOOD = 8;
    public static final int NATURAL = 16;
    public static final int PROTECTED = 32;
    public static final int UNLOADED = 64;
    /**
     * SEEN is set only in the cache, to mark blocks already taken into a component; read strips it
     * with the 0x7f mask.
     */
    public static final int SEEN = 128;

    /**
     * Classifies by the part of the id after the first colon, lower-cased; an id without a colon
     * is used whole. The rules apply in order: plain air first, then fluid names, then natural or
     * indestructible names, then the built-name rules. For example 'spruce_log' gives CRAFT | WOOD
     * (12), 'oak_stairs' gives CRAFT (4) and 'stone' gives NATURAL (16). A true ready argument
     * adds PROTECTED and a true water argument adds WATER, so a waterlogged plank counts both as
     * wood and as water contact.
     */
    public static int classify(String id, boolean air, boolean water, boolean ready) {
        if (air && !water) return AIR;
        if (id == null) return NATURAL | PROTECTED;
        int colon = id.indexOf(':');
        String n = id.substring(colon + 1).toLowerCase(Locale.ROOT);
        if (n.equals("water") || n.equals("bubble_column")) return WATER;
        if (n.contains("leaves") || n.contains("sapling") || n.contains("coral")
                || n.contains("kelp") || n.contains("seagrass") || n.contains("bedrock")
                || n.contains("portal")) return NATURAL | PROTECTED;
        boolean wood = n.endsWith("_planks") || n.endsWith("_log") || n.endsWith("_wood")
                || n.endsWith("_stem") || n.endsWith("_hyphae")
                || n.contains("bamboo_block") || n.contains("bamboo_mosaic")
                || n.contains("wooden") || n.contains("timber");
        boolean built = wood || n.endsWith("_stairs") || n.endsWith("_slab")
                || n.contains("fence") || n.contains("trapdoor") || n.endsWith("_door")
                || n.contains("wool") || n.contains("carpet") || n.contains("glass")
                || n.contains("lantern") || n.contains("torch") || n.contains("chain")
                || n.contains("iron_bars") || n.contains("banner") || n.contains("button")
                || n.contains("pressure_plate") || n.contains("sign") || n.contains("ladder")
                || n.contains("barrel") || n.contains("chest") || n.contains("bookshelf")
                || n.contains("crafting_table") || n.contains("furnace")
                || n.contains("smoker") || n.contains("quartz_block")
                || n.startsWith("smooth_quartz") || n.contains("quartz_pillar")
                || n.equals("glowstone") || n.contains("redstone_lamp")
                || n.contains("floater") || n.contains("cannon")
                || n.contains("hull") || n.contains("deck")
                || id.equals("minepiece:sponge_super") || n.endsWith("_bricks")
                || n.endsWith("_brick_wall") || n.contains("stripped_")
                || n.endsWith("_terracotta") || n.endsWith("_concrete")
                || n.contains("copper_") || n.equals("iron_block") || n.equals("gold_block")
                || n.equals("hay_block") || n.equals("scaffolding") || n.endsWith("_bed")
                || n.contains("rope") || n.contains("sail") || n.contains("engine")
                || n.contains("ship_helm") || n.contains("campfire") || n.contains("composter")
                || n.contains("grindstone") || n.contains("lectern") || n.contains("fletching_table")
                || n.contains("cartography_table") || n.contains("smithing_table")
                || n.contains("beehive") || n.contains("hopper") || n.contains("cauldron")
                || n.contains("tripwire_hook") || n.equals("lever") || n.contains("anvil")
                || n.equals("bell") || n.contains("brewing_stand") || n.contains("stonecutter")
                || n.contains("end_rod") || n.contains("candle") || n.startsWith("polished_")
                || n.startsWith("chiseled_") || n.equals("bone_block") || n.equals("coal_block")
                || n.equals("amethyst_block") || n.equals("diamond_block")
                || n.equals("emerald_block") || n.equals("lapis_block")
                || n.equals("redstone_block") || n.equals("netherite_block")
                || n.equals("raw_iron_block") || n.equals("raw_gold_block")
                || n.equals("raw_copper_block");
        // Anything not matched as built counts as NATURAL, which survey treats as a ground
        // contact.
        int out = built ? CRAFT | (wood ? WOOD : 0) : NATURAL;
        if (ready) out |= PROTECTED;
        if (water) out |= WATER;
        return out;
    }

    /**
     * The six face neighbours in the order +x, -x, +y, -y, +z, -z; survey steps through one per
     * call.
     */
    private static final int[][] DIR = {
            {1,0,0}, {-1,0,0}, {0,1,0}, {0,-1,0}, {0,0,1}, {0,0,-1}
    };

    /** Open-addressing map from packed block position to classification flags. */
    static final class Cache {
        /**
         * 2^18 slots with linear probing. A zero value marks an empty slot, so stored flags must
         * be non-zero to occupy one.
         */
        final long[] keys = new long[262_144];
        final short[] values = new short[262_144];
        int size;
        /**
         * Mixes the key with a shift-multiply-shift step and masks it to 18 bits. It then probes
         * forward with wrap-around until it finds the key or an empty slot.
         */
        int slot(long key) {
            long h = key;
            h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33;
            int i = (int) h & 262_143;
            while (values[i] != 0 && keys[i] != key) i = (i + 1) & 262_143;
            return i;
        }
        int get(long key) { short v = values[slot(key)]; return v == 0 ? 0 : v; }
        void put(long key, int value) {
            int i = slot(key);
            if (values[i] == 0) { keys[i] = key; size++; }
            values[i] = (short) value;
        }
        /**
         * ORs SEEN into the key's slot; callers do this only after read has stored the key.
         */
        void seen(long key) { int i = slot(key); values[i] |= SEEN; }
    }

    /**
     * Per-caller job state; one instance moves through phases 0 to 4 across many ticks and is
     * advanced only by tick.
     */
    static final class Job {
        final Access access;
        final Size size;
        final long born;
        final double ox, oy, oz, dx, dz;
        Cache cache;
        long[] component;
        /**
         * Targets already hit, compared by identity, so each one is damaged at most once per job.
         */
        final Set<Object> struck = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * One queue per whole-block distance along the aim, indexes 0 to range + 1; the cut phase
         * empties them nearest first.
         */
        final ArrayDeque<Long>[] cuts;
        // 0 = search, 1 = survey, 2 = collect, 3 = cut, 4 = finishing wave
        int phase, searchDistance = 1, searchY, reads;
        /**
         * head and tail bound the breadth-first queue inside component. neighbor is the DIR index
         * for the block at head, and collect is the component index reached in phase 2.
         */
        int head, tail, neighbor, collect;
        /**
         * wooden counts WOOD blocks added; wet counts water faces touched, so one water block next
         * to two hull blocks counts twice.
         */
        int wooden, wet;
        int waterTop = Integer.MIN_VALUE, waterMinX, waterMaxX, waterMinZ, waterMaxZ;
        /**
         * contacts and the contactY histogram count NATURAL faces by height; validate fills
         * belowContacts.
         */
        int contacts, belowContacts;
        int seedX, seedY, seedZ;
        /**
         * cutCount counts queued blocks, cutBin is the bucket being emptied, removed sums what
         * remove returns, and attempts counts rejected surveys.
         */
        int cutCount, cutBin, removed, attempts;
        final int[] contactY;
        /**
         * base and height bound the vertical corridor used for cutting, the wave and damage;
         * firstContact is the nearest non-empty bucket.
         */
        int sea, base, height, firstContact;
        /** Distance the wave has moved along the aim direction. */
        double travelled;
        /**
         * lastTick stops a job from running twice in one game tick; cutStart is the tick the wave
         * began and sets the even-tick effect rhythm.
         */
        long lastTick = Long.MIN_VALUE, cutStart;
        /**
         * released records the single access.release call; handoffTried limits floatShip to one
         * attempt.
         */
        boolean done, unsafe, released, handoffTried;

        /**
         * pose holds x, y and z, then the aim's horizontal x and z; dividing those two by their
         * length gives a unit aim. The first base is a guess that validate later replaces: sea 63
         * and y 70 give max(minY + 1, min(51, 62)) = 51. contactY gets one cell per build height,
         * clamped to 1..QUANTUM, so a world from -64 to 320 gives 384 cells.
         */
        Job(Access access, double[] pose) {
            this.access = access; size = size(access.bounty()); born = access.now();
            ox = pose[0]; oy = pose[1]; oz = pose[2];
            double flat = Math.hypot(pose[3], pose[4]);
            dx = pose[3] / flat; dz = pose[4] / flat;
            sea = access.seaLevel();
            base = Math.max(access.minY() + 1, Math.min(sea - 12, (int) oy - 8));
            height = size.height;
            contactY = new int[Math.max(1, Math.min(QUANTUM, access.maxY()
                    - access.minY()))];
            cuts = new ArrayDeque[size.range + 2];
        }

        /**
         * A cache hit costs nothing and returns the flags without SEEN. A miss counts toward
         * MAX_READS, and reaching that cap ends the job with a message. If scan refuses, read
         * returns DEFER without counting, so the same read is retried on a later step.
         */
        int read(long key) {
            int v = cache.get(key);
            if (v != 0) return v & 0x7f;
            if (reads >= MAX_READS) {
                done = true;
                access.message("That structure is too large to safely identify as a ship.");
                return DEFER;
            }
            if (!access.scan()) return DEFER;
            reads++;
            v = access.read(x(key), y(key), z(key));
            cache.put(key, v);
            return v;
        }

        /**
         * Runs at most budget steps and stops early once the time cap, measured from the
         * scheduler's start, runs out. In phases 3 and 4 the wave moves once per tick before any
         * stepping; below phase 3 a spark shows every fourth tick. No step runs during the first
         * 30 ticks. Losing permission before cutting jumps straight to the finishing wave. The
         * return value counts every step begun, including one that ends in a break, so the
         * scheduler can charge them.
         */
        int tick(int budget, LongSupplier time, long start, long cap) {
            long tick = access.now();
            if (lastTick == tick) return 0;
            lastTick = tick;
            if (phase == 3 || phase == 4) {
                animate(tick);
                if (done) return 0;
            }
            if (phase < 3 && (tick - born) % 4L == 0L) {
                access.spark(ox + dx, oy + 1.3, oz + dz, true);
            }
            if (tick - born < 30L) return 0;
            int used = 0;
            while (used < budget && !done && time.getAsLong() - start < cap) {
                used++;
                if (phase < 3 && !access.allowed()) {
                    phase = 4; cutStart = tick; travelled = 0.0; break;
                }
                boolean more;
                if (phase == 0) more = search();
                else if (phase == 1) more = survey();
                else if (phase == 2) { collect(); more = true; }
                else if (phase == 3) more = cut();
                else break;
                // A false result means the job is waiting on a deferred read or on the wave, or
                // has reached a terminal change, so it yields until its next tick.
                if (!more) break;
            }
            return used;
        }

        /**
         * Probes one block per call at each distance along the aim. searchY 0..32 centres on sea
         * level and 33..65 on the caster's floored y. Within a band, slot 0 is offset 0, followed
         * by +1, -1, +2, -2 and so on out to +16 and -16. For example, searchY 5 reads sea + 3 and
         * searchY 36 reads floor(y) + 2. After 66 probes the distance grows by one; beyond range
         * the search fails.
         */
        boolean search() {
            // Allocated lazily on the first search step and kept across retries.
            if (cache == null) { cache = new Cache(); component = new long[MAX_COMPONENT]; }
            if (searchDistance > size.range) {
                access.message("No floating ship found. Land-connected builds are left intact.");
                phase = 4; cutStart = access.now(); return false;
            }
            int band = searchY / 33, slot = searchY % 33;
            int y = slot == 0 ? 0 : ((slot + 1) / 2) * (slot % 2 == 1 ? 1 : -1);
            int seed = band == 0 ? sea : (int) Math.floor(oy);
            long key = pack((int) Math.floor(ox + dx * searchDistance), seed + y,
                    (int) Math.floor(oz + dz * searchDistance));
            int v = read(key);
            if (v == DEFER) return false;
            // The probe index advances before a survey begins, so after a rejection the search
            // resumes at the next probe instead of the same block.
            if (++searchY >= 66) { searchY = 0; searchDistance++; }
            // Blocks already marked SEEN belong to an earlier surveyed structure, so a rejected
            // structure is not surveyed again.
            if ((v & WOOD) != 0 && (cache.get(key) & SEEN) == 0) begin(key);
            return true;
        }

        /**
         * Seeds a breadth-first survey from key and resets every per-structure counter; the cache
         * keeps its SEEN marks across surveys.
         */
        void begin(long key) {
            phase = 1; head = 0; tail = 1; neighbor = 0; component[0] = key;
            cache.seen(key); seedX = x(key); seedY = y(key);
            seedZ = z(key); belowContacts = 0; contacts = 0; wet = wooden = 0;
            unsafe = false; Arrays.fill(contactY, 0); waterTop = Integer.MIN_VALUE;
            waterMinX = waterMinZ = Integer.MAX_VALUE;
            waterMaxX = waterMaxZ = Integer.MIN_VALUE;
        }

        /**
         * Each call examines one face neighbour of the block at head. Water faces update the wet
         * count and the water box, NATURAL faces add a contact at their height, and unseen CRAFT
         * faces join the component. Faces outside minY..maxY are skipped. When head reaches tail
         * the structure is complete and validate decides its fate.
         */
        boolean survey() {
            if (head >= tail) { validate(); return true; }
            long c = component[head]; int[] d = DIR[neighbor];
            int x = x(c) + d[0], y = y(c) + d[1], z = z(c) + d[2];
            if (y < access.minY() || y >= access.maxY()) { advance(); return true; }
            long key = pack(x, y, z); int v = read(key);
            if (v == DEFER) return false;
            if ((v & UNLOADED) != 0) unsafe = true;
            if ((v & WATER) != 0) {
                wet++; waterTop = Math.max(waterTop, y);
                waterMinX = Math.min(waterMinX, x); waterMaxX = Math.max(waterMaxX, x);
                waterMinZ = Math.min(waterMinZ, z); waterMaxZ = Math.max(waterMaxZ, z);
            }
            if ((v & NATURAL) != 0) {
                // Heights are stored relative to minY and clamped into the histogram, so any
                // height past the last cell is counted in that cell.
                int cell = Math.max(0, Math.min(contactY.length - 1,
                        y - access.minY()));
                contactY[cell]++; contacts++;
            }
            if ((v & CRAFT) != 0 && (cache.get(key) & SEEN) == 0) {
                // A structure over MAX_COMPONENT blocks, or reaching more than 160 blocks from the
                // seed on any axis, ends the job before anything is cut.
                if (tail >= MAX_COMPONENT || Math.abs(x - seedX) > 160
                        || Math.abs(z - seedZ) > 160 || Math.abs(y - seedY) > 160) {
                    access.message("That structure exceeds the safe ship-recognition limit; no blocks were changed.");
                    phase = 4; cutStart = access.now(); return false;
                }
                cache.seen(key); component[tail++] = key;
                if ((v & WOOD) != 0) wooden++;
            }
            advance(); return true;
        }

        void advance() { if (++neighbor == 6) { neighbor = 0; head++; } }

        /**
         * The first three rejections go back to searching; the fourth ends the job with the
         * finishing wave.
         */
        void reject() {
            if (++attempts < 4) { phase = 0; return; }
            access.message("Ship Slicer needs a floating wooden ship, clear of substantial ground supports.");
            phase = 4; cutStart = access.now();
        }

        /**
         * Accepts only a component of at least 24 blocks with at least 12 wood blocks. It also
         * needs at least 12 water touches spanning four or more blocks in both x and z, and fewer
         * than 6 ground contacts no higher than one block above the top water. An unloaded
         * neighbour stops the job outright. On success the corridor floor is set 12 below the top
         * water (water top 62 gives base 50), and height is trimmed to stay below maxY.
         */
        void validate() {
            // Count ground contacts up to one block above the highest water
            // touched by the structure.
            for (int i = 0; i < contactY.length
                    && i + access.minY() <= waterTop + 1; i++) {
                belowContacts += contactY[i];
            }
            boolean water = wet >= 12
                    && waterMaxX - waterMinX >= 3 && waterMaxZ - waterMinZ >= 3;
            if (unsafe) { access.message("Load the entire ship before using Ship Slicer."); phase = 4; cutStart = access.now(); return; }
            if (tail < 24 || wooden < 12 || !water || belowContacts >= 6) { reject(); return; }
            base = Math.max(access.minY(), waterTop - 12);
            height = Math.min(size.height, access.maxY() - base - 1);
            collect = 0; phase = 2;
        }

        /**
         * Sorts one component block per call into a distance bucket by projecting its centre onto
         * the aim (longitudinal) and its perpendicular (lateral). With aim (1, 0) from x 0.3, z
         * 0.2 and width 0.65, block (5, y, 0) gives longitudinal 5.2 and lateral 0.3, so it goes
         * into bucket 5. Block (5, y, 1) has lateral 1.3 and is skipped. Blocks behind, beyond
         * range, outside the vertical corridor, or PROTECTED stay in place.
         */
        void collect() {
            if (collect >= tail) {
                // Once every block is sorted, firstContact becomes the nearest non-empty bucket,
                // capped at range when none are filled, and the cut phase starts with the wave at
                // zero.
                firstContact = 0;
                while (firstContact < cuts.length
                        && (cuts[firstContact] == null || cuts[firstContact].isEmpty())) {
                    firstContact++;
                }
                firstContact = Math.min(size.range, firstContact);
                phase = 3; cutStart = access.now(); travelled = 0.0; return;
            }
            long key = component[collect++];
            double lx = x(key) + 0.5 - ox; double lz = z(key) + 0.5 - oz;
            double longitudinal = lx * dx + lz * dz;
            double lateral = lx * -dz + lz * dx;
            if (longitudinal < 0.5 || longitudinal > size.range
                    || Math.abs(lateral) > size.width
                    || y(key) < base || y(key) > base + height
                    || (cache.get(key) & PROTECTED) != 0) return;
            // Exceeding MAX_CUT ends the job here, before phase 3, so no block is removed.
            if (cutCount >= MAX_CUT) {
                done = true; access.message("That ship exceeds the safe cut limit; no blocks were changed."); return;
            }
            int bucket = Math.max(0, Math.min(size.range,
                    (int) Math.floor(longitudinal)));
            if (cuts[bucket] == null) cuts[bucket] = new ArrayDeque<>();
            cuts[bucket].addLast(key); cutCount++;
        }

        /**
         * Removes at most one block per call, nearest bucket first. It waits until the wave has
         * been released and has come within one block of firstContact and of the current bucket.
         * floatShip is offered the filled part of component once; if it accepts, nothing is
         * removed and only the finishing wave runs. When every bucket is empty, the job ends once
         * the wave reaches range. A DEFER from remove leaves the block queued for a retry.
         */
        boolean cut() {
            if (!access.allowed()) { done = true; return false; }
            if (!released || travelled + 1.0 < firstContact) return false;
            if (!handoffTried) {
                handoffTried = true;
                if (access.floatShip(Arrays.copyOf(component, tail), waterTop, ox, oz,
                        dx, dz, size.range, base, height, size.width)) {
                    phase = 4; return false;
                }
            }
            while (cutBin < cuts.length && (cuts[cutBin] == null || cuts[cutBin].isEmpty())) cutBin++;
            if (cutBin >= cuts.length) {
                if (travelled >= size.range) done = true;
                return false;
            }
            if (cutBin > travelled + 1.0) return false;
            long key = cuts[cutBin].peekFirst();
            if (!access.scan()) return false;
            // This local holds what remove returned and shadows the done field, which is not
            // changed here.
            int done = access.remove(x(key), y(key), z(key));
            if (done == DEFER) return false;
            cuts[cutBin].removeFirst(); removed += done; return true;
        }

        /**
         * Moves the wave once per tick, making the single release call on the first visit. Each
         * tick the wave advances up to 1.5 blocks, capped at range. In phase 3 it is held to 1.5
         * past the bucket still being cut, and travelled never decreases. With travelled 4 and
         * bucket 3 still holding blocks, it moves to min(5.5, 4.5) = 4.5.
         */
        void animate(long tick) {
            if (!released) { access.release(); released = true; }
            double obstacle = Math.min(size.range, travelled + 1.5);
            if (phase == 3 && cutBin < cuts.length && cuts[cutBin] != null
                    && !cuts[cutBin].isEmpty()) {
                obstacle = Math.min(obstacle, cutBin + 1.5);
            }
            double previous = travelled;
            travelled = Math.max(travelled, obstacle);
            // Effects and damage run on even ticks counted from cutStart, and at the end. Each
            // tick moves the wave at most 1.5 blocks, so starting damage at previous - 1.5 also
            // covers the stretch swept on the skipped tick.
            if ((tick - cutStart) % 2L == 0L || travelled >= size.range) {
                double x = ox + dx * travelled, z = oz + dz * travelled;
                access.wave(x, base, z, height, dx, dz);
                for (int i = 0; i < 8; i++) {
                    // Eight sparks rise from base to the top, bowed back against the aim by up to
                    // 2.8 blocks at mid-height; every third one, starting with the lowest, is
                    // bright.
                    double s = i / 7.0;
                    double o = Math.sin(s * Math.PI) * 2.8;
                    access.spark(x - dx * o, base + height * s, z - dz * o,
                            i % 3 == 0);
                }
                damage(Math.max(0, previous - 1.5), travelled);
            }
            // The finishing wave ends the job only after crossing the full range; phase 3 ends
            // through cut.
            if (phase == 4 && travelled >= size.range) done = true;
        }

        /**
         * Hits hostile targets whose boxes overlap the corridor slice from start to end along the
         * aim, base to base + height vertically, and width to each side. The query box is padded
         * by 2 blocks. Boxes are read as min x, y, z then max x, y, z. f and l are the box's
         * half-extents projected onto the lateral and aim axes. At most 128 candidates are checked
         * per call, and at most 128 targets are struck per job.
         */
        void damage(double start, double end) {
            double x0 = ox + dx * start, z0 = oz + dz * start;
            double x1 = ox + dx * end, z1 = oz + dz * end;
            List<?> found = access.targets(Math.min(x0, x1) - 2, base, Math.min(z0, z1) - 2,
                    Math.max(x0, x1) + 2, base + height, Math.max(z0, z1) + 2);
            int checked = 0;
            for (Object target : found) {
                if (checked++ >= 128 || struck.size() >= 128) break;
                if (struck.contains(target) || !access.hostile(target)) continue;
                double[] b = access.box(target);
                if (b == null || b.length < 6) continue;
                double cx = (b[0] + b[3]) * .5, cz = (b[2] + b[5]) * .5;
                double hx = (b[3] - b[0]) * .5, hz = (b[5] - b[2]) * .5;
                double longitudinal = (cx - ox) * dx + (cz - oz) * dz;
                double lateral = (cx - ox) * -dz + (cz - oz) * dx;
                double f = Math.abs(dz) * hx + Math.abs(dx) * hz;
                double l = Math.abs(dx) * hx + Math.abs(dz) * hz;
                if (Math.abs(lateral) > size.width + f || longitudinal + l < start
                        || longitudinal - l > end || b[4] < base || b[1] > base + height) continue;
                struck.add(target); access.hit(target, size.damage);
            }
        }
    }

    /**
     * Jobs in round-robin order; every use goes through the synchronized static methods.
     */
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();

    /**
     * Checks run in order: caller live, no existing job with an equal owner, sword held, caller
     * free, ready, fewer than MAX_JOBS, a finite pose of at least five values, a non-zero
     * horizontal aim, then pay. The job is queued and commit charged only after pay succeeds.
     * Every failure except the first check and the pose check sends a message.
     */
    public static synchronized boolean start(Access access) {
        if (access == null || !access.live()) return false;
        for (Job job : JOBS) {
            if (job.access.owner().equals(access.owner())) {
                access.message("Ship Slicer is already active."); return false;
            }
        }
        if (!access.sword()) { access.message("Hold a sword to use Ship Slicer."); return false; }
        if (!access.free()) { access.message("Finish your current action before using Ship Slicer."); return false; }
        if (!access.ready()) { access.message("Ship Slicer is cooling down."); return false; }
        if (JOBS.size() >= MAX_JOBS) { access.message("Too many ship cuts are active; try again shortly."); return false; }
        double[] pose = access.pose();
        if (pose == null || pose.length < 5 || !finite(pose)) return false;
        if (Math.hypot(pose[3], pose[4]) < 1.0E-4) { access.message("Aim forward to slice a ship."); return false; }
        if (!access.pay(COST)) { access.message("Ship Slicer requires 600 energy."); return false; }
        JOBS.addLast(new Job(access, pose));
        access.commit(COST);
        return true;
    }

    private static boolean finite(double[] values) {
        for (double v : values) if (!Double.isFinite(v)) return false;
        return true;
    }

    /**
     * Returns a copy of base, one longer, with this feature's visual key appended last.
     */
    public static String[] syncKeys(String[] base) {
        String[] out = Arrays.copyOf(base, base.length + 1);
        out[base.length] = "ShipSlicerVisual1933";
        return out;
    }

    public static synchronized int pending() { return JOBS.size(); }
    /**
     * Drops all queued jobs without messages or release calls, then calls ShipSlicerCycle.clear().
     */
    public static synchronized void clear() { JOBS.clear(); ShipSlicerCycle.clear(); }
    /**
     * Default scheduler entry: nanosecond clock with a 1.5 ms budget.
     */
    public static void tick() { tick(System::nanoTime, 1_500_000L); }

    /**
     * Visits each job that was queued at the start at most once, front to back, while the shared
     * MAX_OPS steps and the time cap last. A job is dropped when its caller is no longer live or
     * now is before its birth, or with a message once it reaches MAX_AGE ticks. Otherwise it gets
     * up to QUANTUM steps, the steps used are charged, and it goes to the back unless done.
     */
    public static synchronized void tick(LongSupplier time, long cap) {
        long start = time.getAsLong();
        int ops = MAX_OPS, turns = JOBS.size();
        while (turns-- > 0 && !JOBS.isEmpty() && ops > 0 && time.getAsLong() - start < cap) {
            Job job = JOBS.removeFirst();
            if (!job.access.live() || job.access.now() < job.born) continue;
            if (job.access.now() - job.born >= MAX_AGE) {
                job.access.message("Ship Slicer stopped at its safe work limit.");
                continue;
            }
            ops -= job.tick(Math.min(QUANTUM, ops), time, start, cap);
            if (!job.done) JOBS.addLast(job);
        }
    }

    // 26 bits of x, 26 bits of z, 12 bits of y.
    public static long pack(int x, int y, int z) {
        // x sits in bits 38 to 63, z in bits 12 to 37 and y in bits 0 to 11; masking keeps only
        // the low bits of negative values.
        return ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12)
                | (y & 0xfffL);
    }
    /**
     * Arithmetic shifts sign-extend each field, so x and z come back in -33,554,432..33,554,431
     * and y in -2048..2047; pack(-1, 5, 2) decodes to -1, 5, 2. Values outside those ranges wrap.
     */
    public static int x(long key) { return (int) (key >> 38); }
    public static int y(long key) { return (int) (key << 52 >> 52); }
    public static int z(long key) { return (int) (key << 26 >> 38); }

    private ShipSlicer() {}
}
