/*
 * Keeps a per-level registry of floating ship entities and drives each one through a mode-based
 * lifecycle. Mode 0 cuts the ship's blocks out of the world, mode 1 lets it move, and modes 2 to 4
 * write its blocks back to an anchor grid, while mode 5 leaves anchoring paused until the command
 * resumes it. tickAll walks the registered ships each server tick, charging per-tick budgets from
 * ShipSplitJobs. Block edits go through replace, which marks the thread as editing so spawned
 * items are cancelled and quietWater reports true. The collisions and carry hooks let other
 * entities collide with and ride moving ships, and pruning discards dead or expired ships.
 */
package com.obtevan.demoniclegends.ships.physics;

import com.obtevan.demoniclegends.expansion.TremorTerrain;
import com.obtevan.demoniclegends.integration.CrewLink;
import com.obtevan.demoniclegends.ships.ShipSlicer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Only static members, subscribed on the Forge bus; all state below is shared by every level.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FloatingShips {
    /**
     * Ships per level; each set is copy-on-write so hooks can iterate it while ticks add or remove
     * members.
     */
    private static final Map<Level, Set<FloatingShipEntity>> BODIES = new ConcurrentHashMap<>();
    /**
     * Last ship step each entity was carried by; weak keys let entries disappear once an entity is
     * collected, and iteration over it must hold the map's lock.
     */
    private static final Map<Entity, Carried> CARRIED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Level this thread is currently editing through replace, or unset outside an edit.
     */
    private static final ThreadLocal<Level> EDITING = new ThreadLocal<>();
    /**
     * Rotating start index for tickAll, so a different ship goes first each tick and shared
     * budgets are not always spent on the same ships.
     */
    private static int turn;

    /**
     * Identifies one carry: the ship's UUID and the movedAt stamp of the step that moved the
     * entity.
     */
    private record Carried(UUID ship, long tick) {
    }

    /**
     * True only while this thread is inside replace for this exact level.
     */
    public static boolean quietWater(Level level) {
        return EDITING.get() == level;
    }

    /**
     * Only ships with a hull that are still alive are registered; the set is created on first use.
     */
    public static void track(FloatingShipEntity ship) {
        if (ship.hull != null && ship.m_6084_()) {
            BODIES.computeIfAbsent(ship.m_9236_(), ignored -> new CopyOnWriteArraySet<>()).add(ship);
        }
    }

    /**
     * Runs expiry pruning first, then drops ships that died or changed level, and returns a
     * snapshot so callers may iterate while the set changes.
     */
    private static List<FloatingShipEntity> bodies(Level level) {
        newera$pruneLevel(level);
        Set<FloatingShipEntity> set = BODIES.get(level);
        if (set == null) return List.of();
        set.removeIf(ship -> !ship.m_6084_() || ship.m_9236_() != level);
        return new ArrayList<>(set);
    }

    public static int count(Level level) {
        return bodies(level).size();
    }

    /**
     * Resets every registry and the rotation counter.
     */
    public static void clear() {
        BODIES.clear();
        CARRIED.clear();
        turn = 0;
    }

    /**
     * Forgets the unloading level's ships and any carry records whose entity lives in that level.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        BODIES.remove(event.getLevel());
        synchronized (CARRIED) {
            CARRIED.entrySet().removeIf(entry -> entry.getKey().m_9236_() == event.getLevel());
        }
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof FloatingShipEntity ship) track(ship);
    }

    /**
     * Highest priority so item entities spawned while replace edits this level are cancelled
     * before other listeners see them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ItemEntity && EDITING.get() == event.getLevel()) {
            event.setCanceled(true);
        }
    }

    /**
     * Bounds in min x, y, z then max x, y, z order.
     */
    public static double[] array(AABB box) {
        return new double[]{box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
    }

    /**
     * Gathers ships from server levels only, then ticks each once, starting at the rotated index;
     * for example with 3 ships and turn 2 the order is indices 2, 0, 1.
     */
    public static void tickAll() {
        newera$pruneServer();
        List<FloatingShipEntity> all = new ArrayList<>();
        for (Map.Entry<Level, Set<FloatingShipEntity>> entry : BODIES.entrySet()) {
            if (entry.getKey() instanceof ServerLevel) all.addAll(entry.getValue());
        }
        if (all.isEmpty()) return;
        // floorMod keeps turn inside the list even when its size changed since the last tick.
        turn = Math.floorMod(turn + 1, all.size());
        for (int offset = 0; offset < all.size(); offset++) {
            FloatingShipEntity ship = all.get((offset + turn) % all.size());
            if (!ship.m_6084_() || !(ship.m_9236_() instanceof ServerLevel level)) continue;
            tickBody(level, ship);
            ship.applyPose();
        }
    }

    /**
     * Resolves the owner UUID to a player in this level; null when no owner is set or the entity
     * found is not a ServerPlayer.
     */
    static ServerPlayer owner(ServerLevel level, FloatingShipEntity body) {
        return body.owner == null ? null : level.m_8791_(body.owner) instanceof ServerPlayer player
                ? player : null;
    }

    /**
     * Advances one ship a step, or reverts the step when it would hit something or leave the
     * water. Mode 0 builds, modes 2 to 4 anchor, and only an awake mode-1 ship moves.
     */
    public static void tickBody(ServerLevel level, FloatingShipEntity body) {
        // Saved first, even when nothing moves, so carry compares against this tick's starting
        // pose.
        body.motion.previous.set(body.motion.pose);
        if (body.hull == null) return;
        int mode = body.mode();
        if (mode == 0) { build(level, body); return; }
        if (mode == 2 || mode == 3 || mode == 4) { anchorTick(level, body); return; }
        if (mode != 1 || body.motion.sleeping) return;
        AABB before = body.m_20191_();
        // Block coordinates shifted right by 4 give chunk columns; the ship stays frozen unless
        // every column under its box widened by 3 blocks passes the level's chunk check.
        for (int x = (int) Math.floor(before.f_82288_ - 3) >> 4;
             x <= (int) Math.floor(before.f_82291_ + 3) >> 4; x++) {
            for (int z = (int) Math.floor(before.f_82290_ - 3) >> 4;
                 z <= (int) Math.floor(before.f_82293_ + 3) >> 4; z++) {
                if (!level.m_7232_(x, z)) return;
            }
        }
        // Snapshot of the full motion state so an interrupted check can undo the step exactly.
        RigidPose oldPose = new RigidPose().set(body.motion.pose);
        double oldVx = body.motion.vx;
        double oldVy = body.motion.vy;
        double oldVz = body.motion.vz;
        double oldPitchRate = body.motion.wp;
        double oldRollRate = body.motion.wr;
        double oldYawRate = body.motion.wy;
        int oldAge = body.motion.age;
        boolean oldSleeping = body.motion.sleeping;

        List<FloatingShipEntity> neighbours = bodies(level);
        boolean wouldBeStuck = false;
        boolean wouldBeSupported = false;
        int[] probes = body.hull.probes;
        // Checks at most about 32 probes; for 100 probes, cadence is (100 + 31) / 32 = 4, so
        // indices 0, 4, … 96 are tested.
        int cadence = Math.max(1, (probes.length + 31) / 32);
        // The step is applied before testing, so the probes see the new pose.
        newera$capsizeStep(body.motion, true, false, body, level);

        for (int index = 0; index < probes.length; index += cadence) {
            // When the contact budget runs out mid-check, the whole step is undone and retried on
            // a later tick rather than accepted half-checked.
            if (!ShipSplitJobs.CONTACTS.grant(ShipSplitJobs.clock)) {
                restoreMotion(body, oldPose, oldVx, oldVy, oldVz, oldPitchRate, oldRollRate,
                        oldYawRate, oldAge, oldSleeping);
                return;
            }
            int cell = probes[index];
            // Each probe's cell centre is moved into world space and tested against the block
            // there.
            double[] world = body.motion.pose.world(body.hull.lx(cell) + .5,
                    body.hull.ly(cell) + .5, body.hull.lz(cell) + .5);
            BlockPos position = new BlockPos((int) Math.floor(world[0]),
                    (int) Math.floor(world[1]), (int) Math.floor(world[2]));
            BlockState terrain = level.m_8055_(position);
            if (!terrain.m_60795_()
                    && !terrain.m_60812_(level, position).m_83281_()) {
                wouldBeStuck = true;
                break;
            }
            for (FloatingShipEntity other : neighbours) {
                if (other == body || !other.collidable()) continue;
                double[] local = other.motion.pose.local(world[0], world[1], world[2]);
                // Converts the world point into the neighbour's grid, using the same offsets that
                // place hull cell centres, to find which of its cells covers the point.
                int neighbourCell = other.hull.index((int) Math.floor(local[0] + other.hull.cx),
                        (int) Math.floor(local[1] + other.hull.water - other.hull.minY),
                        (int) Math.floor(local[2] + other.hull.cz));
                // Only neighbour cells in [restored, removed()) count, and only when their shapes
                // are not empty.
                if (neighbourCell >= other.restored && neighbourCell < other.removed()
                        && !other.shapes(neighbourCell).isEmpty()) {
                    wouldBeStuck = true;
                    break;
                }
            }
            if (wouldBeStuck) break;
        }
        // Samples four points one unit below the hull, three quarters of a block outside its half
        // extents; the ship counts as floating if any of them has water one block below the water
        // line.
        for (int corner = 0; corner < 4 && !wouldBeStuck; corner++) {
            if (!ShipSplitJobs.CONTACTS.grant(ShipSplitJobs.clock)) {
                restoreMotion(body, oldPose, oldVx, oldVy, oldVz, oldPitchRate, oldRollRate,
                        oldYawRate, oldAge, oldSleeping);
                return;
            }
            double[] point = body.motion.pose.world((corner % 2 == 0 ? -1 : 1)
                    * (body.hull.cx + .75), -1, (corner < 2 ? -1 : 1) * (body.hull.cz + .75));
            if (level.m_46801_(new BlockPos((int) Math.floor(point[0]),
                    body.hull.water - 1, (int) Math.floor(point[2])))) wouldBeSupported = true;
        }
        // A blocked or grounded step keeps the old pose, clears horizontal and angular speed and
        // puts the ship to sleep; vy and age keep their stepped values.
        if (wouldBeStuck || !wouldBeSupported) {
            body.motion.pose.set(oldPose); body.motion.vx = 0;
            body.motion.vz = 0; body.motion.wp = 0; body.motion.wr = 0;
            body.motion.wy = 0; body.motion.sleeping = true;
        }
        // Stamped even for a reverted step; carry uses it to move each rider once per step.
        body.movedAt = ShipSplitJobs.clock;
    }

    /**
     * Puts back every motion field captured before the step, including vy and age.
     */
    private static void restoreMotion(FloatingShipEntity body, RigidPose oldPose, double oldVx,
            double oldVy, double oldVz, double oldPitchRate, double oldRollRate,
            double oldYawRate, int oldAge, boolean oldSleeping) {
        body.motion.pose.set(oldPose);
        body.motion.vx = oldVx;
        body.motion.vy = oldVy;
        body.motion.vz = oldVz;
        body.motion.wp = oldPitchRate;
        body.motion.wr = oldRollRate;
        body.motion.wy = oldYawRate;
        body.motion.age = oldAge;
        body.motion.sleeping = oldSleeping;
    }


    /**
     * Cells below the hull's water line become water, the rest air.
     */
    static BlockState replacement(FloatingShipEntity body, BlockPos position) {
        return (position.m_123342_() < body.hull.water ? Blocks.f_49990_ : Blocks.f_50016_)
                .m_49966_();
    }

    /**
     * Sets one block as the owner, or as the ship when the owner is not found, while marking the
     * level as being edited. The previous marker is restored afterwards so nested calls unwind
     * correctly.
     */
    static boolean replace(ServerLevel level, FloatingShipEntity body,
                           BlockPos position, BlockState state) {
        Level previous = EDITING.get();
        EDITING.set(level);
        ServerPlayer owner = owner(level, body);
        try {
            return CrewLink.asActor(owner == null ? body : owner, () -> {
                level.m_46747_(position);
                return level.m_7731_(position, state, 50);
            });
        } finally {
            if (previous == null) EDITING.remove();
            else EDITING.set(previous);
        }
    }

    /**
     * Mode 0: two resumable passes, limited by the conversion budget. First it clears the cut
     * cells kept in persistent data, then removes each hull cell in order, storing its block
     * entity data. Any unexpected block, a failed permission check or a dead owner rolls both
     * halves back.
     */
    static void build(ServerLevel level, FloatingShipEntity body) {
        ServerPlayer owner = owner(level, body);
        if (owner == null) return;
        if (!owner.m_6084_()) {
            rollbackPair(level, body);
            return;
        }
        // Disallowed terrain rolls back only this half and sends no message.
        if (!TremorTerrain.allowed(level, owner)) {
            rollback(body);
            return;
        }
        // CutCells holds packed positions, CutStates the expected state ids, and CutAt the cursor,
        // saved each step so work resumes after a reload.
        CompoundTag tag = body.getPersistentData();
        long[] cutCells = tag.m_128467_("CutCells");
        int[] cutStates = tag.m_128465_("CutStates");
        int cutAt = tag.m_128451_("CutAt");
        // An unloaded position or a failed section check pauses until a later tick without
        // advancing.
        while (cutAt < cutCells.length && ShipSplitJobs.CONVERSION.grant(ShipSplitJobs.clock)) {
            long cell = cutCells[cutAt];
            BlockPos position = new BlockPos(ShipSlicer.x(cell),
                    ShipSlicer.y(cell), ShipSlicer.z(cell));
            if (!level.m_46805_(position)) return;
            if (!ShipSplitJobs.section(level, position)) return;
            BlockState state = level.m_8055_(position);
            // A matching block the owner may edit is replaced; a match without permission falls to
            // the next test and aborts unless it is already air or water.
            if (state == Block.m_49803_(cutStates[cutAt])
                    && ShipSplitJobs.permission(level, owner, position, state)) {
                replace(level, body, position, replacement(body, position));
            } else if (!(state.m_60795_() || level.m_46801_(position))) {
                rollbackPair(level, body);
                return;
            }
            cutAt += 1;
            // Air or water at a cut cell is skipped, so the cursor moves either way.
            tag.m_128405_("CutAt", cutAt);
        }
        // Hull removal starts only once every cut cell is done.
        if (cutAt < cutCells.length) return;
        while (body.removed() < body.hull.cells.length
                && ShipSplitJobs.CONVERSION.grant(ShipSplitJobs.clock)) {
            int index = body.removed();
            BlockPos position = body.original(index);
            if (!level.m_46805_(position)) return;
            BlockState current = level.m_8055_(position);
            BlockState expected = Block.m_49803_(body.hull.state(index));
            if (!ShipSplitJobs.section(level, position)) return;
            if (current != expected) {
                // A cell that already holds its replacement block counts as removed, so a pass
                // interrupted after its edit can resume.
                if (current == replacement(body, position)) { body.removed(index + 1); continue; }
                rollbackPair(level, body); return;
            }
            if (!ShipSplitJobs.permission(level, owner, position, current)) {
                rollbackPair(level, body);
                return;
            }
            BlockEntity entity = level.m_7702_(position);
            if (entity != null) {
                CompoundTag nbt = entity.m_187480_();
                // Block entities whose saved data is larger than 131072 stop the conversion
                // instead of being carried.
                if (nbt.m_263179_() > 131_072) {
                    rollbackPair(level, body);
                    return;
                }
                body.cargo.put(index, nbt);
            }
            if (!replace(level, body, position, replacement(body, position))) {
                rollbackPair(level, body);
                return;
            }
            body.removed(index + 1);
        }
        // The halves switch to floating together: whichever half finishes last finds its pair
        // fully removed and sets both to mode 1, stamps their expiry deadlines and deletes their
        // cut data.
        if (body.removed() == body.hull.cells.length) {
            FloatingShipEntity pair = body.pair == null ? null
                    : level.m_8791_(body.pair) instanceof FloatingShipEntity flow ? flow : null;
            if (pair != null && pair.removed() == pair.hull.cells.length) {
                pair.pairReady = true; body.pairReady = true;
                body.mode(1); pair.mode(1); newera$markPair(body, pair);
                tag.m_128473_("CutCells");
                tag.m_128473_("CutStates");
                tag.m_128473_("CutAt");
                pair.getPersistentData().m_128473_("CutCells");
                pair.getPersistentData().m_128473_("CutStates");
                pair.getPersistentData().m_128473_("CutAt");
            }
        }
    }

    /**
     * Sends the half into mode 4, restoring from index 0 at its original minimum corner, with
     * motion asleep.
     */
    static void rollback(FloatingShipEntity body) {
        body.anchorX = body.hull.minX;
        body.anchorY = body.hull.minY;
        body.anchorZ = body.hull.minZ;
        body.restored = 0;
        body.mode(4);
        body.motion.sleeping = true;
    }

    /**
     * Rolls back this half and its pair when the pair entity can be found, then tells the owner.
     */
    static void rollbackPair(ServerLevel level, FloatingShipEntity body) {
        rollback(body);
        if (body.pair != null && level.m_8791_(body.pair) instanceof FloatingShipEntity pair) rollback(pair);
        ServerPlayer owner = owner(level, body);
        if (owner != null) ShipSplitJobs.say(owner, "Ship conversion stopped; preserved blocks are being restored.");
    }

    /**
     * World position of hull cell index, unpacked relative to the current anchor corner.
     */
    static BlockPos anchored(FloatingShipEntity body, int index) {
        int cell = body.hull.cells[index];
        return new BlockPos(body.anchorX + RigidHull.x(cell),
                body.anchorY + RigidHull.y(cell), body.anchorZ + RigidHull.z(cell));
    }

    /**
     * Air or water counts as free space for anchoring and for cut cells.
     */
    static boolean empty(ServerLevel level, BlockPos position) {
        return level.m_8055_(position).m_60795_() || level.m_46801_(position);
    }

    /**
     * Only the first removed() cells are checked and written back, so a half rolled back
     * mid-conversion restores just what it took.
     */
    static void anchorTick(ServerLevel level, FloatingShipEntity body) {
        int count = body.removed();
        if (body.mode() == 2) {
            // Mode 2: every target must be loaded, free and open to the owner before any block is
            // placed; a failure sends the ship back to floating.
            while (body.checkAt < count && ShipSplitJobs.CONVERSION.grant(ShipSplitJobs.clock)) {
                BlockPos position = anchored(body, body.checkAt);
                if (!level.m_46805_(position)) return;
                ServerPlayer owner = owner(level, body);
                if (!empty(level, position) || owner == null
                        || !level.m_7966_(owner, position)) {
                    body.mode(1); body.checkAt = 0;
                    if (owner != null) ShipSplitJobs.say(owner, "Cannot anchor here: the block grid is obstructed or protected.");
                    return;
                }
                body.checkAt += 1;
            }
            if (body.checkAt < count) return;
            // After the check the ship snaps to the grid with zero rotation, and previous matches
            // it so no motion shows between the two poses.
            body.mode(3);
            body.motion.pose.set(body.anchorX + body.hull.cx,
                    body.anchorY + body.hull.water - body.hull.minY, body.anchorZ + body.hull.cz,
                    0, 0, 0);
            body.motion.previous.set(body.motion.pose);
        }
        // Modes 2, 3 and 4 all continue here, restoring cells in index order within the conversion
        // budget.
        while (body.restored < count && ShipSplitJobs.CONVERSION.grant(ShipSplitJobs.clock)) {
            int index = body.restored;
            BlockPos position = anchored(body, index);
            if (!level.m_46805_(position)) return;
            BlockState state = Block.m_49803_(body.hull.state(index));
            if (!ShipSplitJobs.section(level, position)) return;
            // An occupied target pauses in mode 5, which tickBody skips; the anchor command
            // resumes it as mode 3.
            if (!empty(level, position)) {
                body.mode(5);
                ServerPlayer owner = owner(level, body);
                if (owner != null) ShipSplitJobs.say(owner,
                        "Anchoring paused at an occupied block. Clear the space, then run /newera_ship anchor again.");
                return;
            }
            // A refused edit does not advance the cursor, so the same cell is retried next tick.
            if (!replace(level, body, position, state)) return;
            CompoundTag nbt = body.cargo.get(index);
            if (nbt != null) {
                // Copies the stored data and rewrites its position to the new location, leaving
                // the cargo entry as stored.
                CompoundTag copy = nbt.m_6426_();
                copy.m_128405_("x", position.m_123341_());
                copy.m_128405_("y", position.m_123342_());
                copy.m_128405_("z", position.m_123343_());
                BlockEntity entity = BlockEntity.m_155241_(position, state, copy);
                if (entity != null) {
                    level.m_151523_(entity);
                    entity.m_6596_();
                }
            }
            body.restored += 1;
        }
        // Once every cell is back, the stored data is dropped and the ship entity is discarded.
        if (body.restored == count) {
            body.cargo.clear();
            body.m_146870_();
        }
    }

    /**
     * Registers /newera_ship anchor, which acts on the nearest ship half owned by the caller in
     * the caller's level.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("newera_ship")
                .then(Commands.m_82127_("anchor").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    FloatingShipEntity best = null;
                    // Squared distance, so only ships within 128 blocks qualify.
                    double bestDistance = 128 * 128;
                    for (FloatingShipEntity candidate : bodies(player.m_9236_())) {
                        if (!player.m_20148_().equals(candidate.owner)) continue;
                        double distance = candidate.m_20280_(player);
                        if (distance < bestDistance) { best = candidate; bestDistance = distance; }
                    }
                    if (best == null) {
                        ShipSplitJobs.say(player, "No floating ship half owned by you is nearby.");
                        return 0;
                    }
                    // During conversion the command cancels it, rolling both halves back.
                    if (best.mode() == 0) {
                        rollbackPair((ServerLevel) player.m_9236_(), best);
                        return 1;
                    }
                    if (best.mode() == 5) {
                        best.mode(3);
                        return 1;
                    }
                    if (best.mode() != 1) { ShipSplitJobs.say(player, "This half is already being restored."); return 0; }
                    best.motion.sleeping = true;
                    // Anchor corner rounds the centre minus half extents; x 105.6 with cx 4.5
                    // gives round(101.1) = 101, while y returns to hull.minY.
                    best.anchorX = (int) Math.round(best.motion.pose.x - best.hull.cx);
                    best.anchorY = best.hull.minY; best.anchorZ = (int) Math.round(best.motion.pose.z - best.hull.cz);
                    best.checkAt = 0; best.mode(2);
                    return 1;
                })));
    }

    /**
     * Adds ship collision shapes to another entity's collision list. The list is copied only when
     * a ship's box meets the swept query; otherwise the original is returned unchanged.
     */
    public static List<VoxelShape> collisions(List<VoxelShape> original, Entity subject,
                                              Vec3 movement, AABB query, Level level) {
        // Ships never collide with ships through this hook, and entities without physics are
        // skipped.
        if (subject instanceof FloatingShipEntity || subject != null && subject.f_19794_) return original;
        Set<FloatingShipEntity> set = BODIES.get(level);
        if (set == null || set.isEmpty()) return original;
        // Query box stretched along the movement and widened by 0.001, so shapes along the whole
        // path are found.
        AABB sweep = query.m_82369_(movement).m_82400_(1.0E-3);
        List<VoxelShape> result = null;
        for (FloatingShipEntity body : set) {
            if (!body.m_6084_() || !body.m_20191_().m_82381_(sweep)) continue;
            if (result == null) result = new ArrayList<>(original);
            body.collisions(sweep, result, original.size() + 512);
        }
        return result == null ? original : result;
    }

    /**
     * Moves an entity standing on a floating ship by the same displacement the deck made in its
     * last step.
     */
    public static void carry(Entity subject) {
        if (subject instanceof FloatingShipEntity || subject.f_19794_ || !subject.m_20096_()) return;
        Set<FloatingShipEntity> set = BODIES.get(subject.m_9236_());
        if (set == null) return;
        AABB feet = subject.m_20191_();
        // Foot box shrunk by 0.02 at the sides, reaching from 0.22 below the feet to 0.03 above
        // them.
        AABB sample = new AABB(feet.f_82288_ + 0.02, feet.f_82289_ - 0.22, feet.f_82290_ + 0.02,
                feet.f_82291_ - 0.02, feet.f_82289_ + 0.03, feet.f_82293_ - 0.02);
        for (FloatingShipEntity body : set) {
            if (!body.m_6084_() || body.mode() != 1 || !body.m_20191_().m_82381_(sample)) continue;
            Carried remembered = CARRIED.get(subject);
            // Already carried by this ship's current step, so a second call in the same step does
            // nothing.
            if (remembered != null && remembered.ship.equals(body.m_20148_())
                    && remembered.tick == body.movedAt) return;
            List<VoxelShape> shapes = new ArrayList<>();
            body.collisions(sample, shapes, 32);
            if (shapes.isEmpty()) continue;
            // Position expressed in the ship's previous frame, then mapped through the current
            // pose, gives where the deck carried that point.
            double[] previous = body.motion.previous.local(subject.m_20185_(), subject.m_20186_(), subject.m_20189_());
            double[] moved = body.motion.pose.world(previous[0], previous[1], previous[2]);
            double error = Math.abs(moved[0] - subject.m_20185_())
                    + Math.abs(moved[1] - subject.m_20186_())
                    + Math.abs(moved[2] - subject.m_20189_());
            // Moves of 0.75 or more, summed over the three axes, are not applied.
            if (error < 0.75) subject.m_6034_(moved[0], moved[1], moved[2]);
            // Recorded even when the move was not applied, so the same step is not tried again.
            CARRIED.put(subject, new Carried(body.m_20148_(), body.movedAt));
            return;
        }
    }

    /**
     * Capsize correction, then the integration step, then a floor clamp at the level's minimum
     * build height.
     */
    private static void newera$capsizeStep(RigidMotion motion, boolean first, boolean second,
                                           FloatingShipEntity body, ServerLevel level) {
        motion.capsize(body.hull);
        motion.step(first, second);
        motion.limitFloor(body.hull, level.m_141937_());
    }

    /**
     * Only server ships that ShipLifetime marks eligible expire; the deadline is written to
     * persistent data whenever it is absent or ShipLifetime changes it.
     */
    private static boolean newera$wreckExpired(FloatingShipEntity body) {
        if (!(body.m_9236_() instanceof ServerLevel) || !ShipLifetime.eligible(body.mode(), body.restored)) {
            return false;
        }
        CompoundTag persistent = body.getPersistentData();
        long now = body.m_9236_().m_46467_();
        boolean present = persistent.m_128441_("NewEraShipExpiresAt1949");
        long stored = persistent.m_128454_("NewEraShipExpiresAt1949");
        long deadline = ShipLifetime.deadline(now, present, stored);
        if (!present || stored != deadline) {
            persistent.m_128356_("NewEraShipExpiresAt1949", deadline);
        }
        return ShipLifetime.due(now, deadline);
    }

    private static boolean newera$carriedBy(UUID ship, Carried carried) {
        return ship.equals(carried.ship());
    }

    /**
     * Drops every carry record that points at this ship.
     */
    private static void newera$uncarry(FloatingShipEntity body) {
        UUID ship = body.m_20148_();
        CARRIED.values().removeIf(carried -> newera$carriedBy(ship, carried));
    }

    /**
     * Unregisters dead or moved ships and discards expired wrecks with their stored block data, so
     * those blocks are not restored.
     */
    private static void newera$pruneLevel(Level level) {
        Set<FloatingShipEntity> set = BODIES.get(level);
        if (set == null) return;
        for (FloatingShipEntity body : set) {
            if (!body.m_6084_() || body.m_9236_() != level) {
                set.remove(body);
                newera$uncarry(body);
                continue;
            }
            if (newera$wreckExpired(body)) {
                body.cargo.clear();
                body.motion.halt();
                body.m_146870_();
                set.remove(body);
                newera$uncarry(body);
            }
        }
        // Conditional remove, so the entry goes only if it still maps to this same set.
        if (set.isEmpty()) BODIES.remove(level, set);
    }

    /**
     * Server-side levels only.
     */
    private static void newera$pruneServer() {
        for (Level level : BODIES.keySet()) if (level instanceof ServerLevel) newera$pruneLevel(level);
    }

    /**
     * Client-side levels only.
     */
    public static void newera$pruneClient() {
        for (Level level : BODIES.keySet()) if (level.f_46443_) newera$pruneLevel(level);
    }

    /**
     * Called when a pair starts floating, so both halves get their expiry deadline stored at once.
     */
    private static void newera$markPair(FloatingShipEntity body, FloatingShipEntity pair) {
        newera$wreckExpired(body);
        newera$wreckExpired(pair);
    }

}
