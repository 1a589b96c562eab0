/*
 * Lifts a player-selected box of blocks out of the world, carries it as an effect entity and sets
 * it down elsewhere, undoing the move when anything fails. select collects two corners per player
 * in SELECT, and plan validates the box into a Job of Cells. lift spawns the effect entity and
 * records the Job in a per-level Journal that persists it. relocate gives each cell a destination,
 * and the level tick then makes at most 16 block writes per tick: it removes sources while
 * lifting, places blocks while placing, and reverses both while restoring. Spawn data sends cell
 * offsets to clients, which cache them in CLIENT.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FuwaLandmass19533 {
    /**
     * Client-side copy of each effect entity's pieces, keyed by entity UUID and filled by
     * readSpawn; pieces reads from it when called on a client level.
     */
    private static final Map<UUID, List<Piece>> CLIENT = new HashMap<>();
    /**
     * Per-player corner pair: slot 0 is the first corner, slot 1 the second, and a null slot means
     * that corner is not chosen yet.
     */
    private static final Map<UUID, BlockPos[]> SELECT = new HashMap<>();

    /**
     * One Journal per level, loaded from saved data or created empty on first use, so jobs survive
     * a save and reload.
     */
    private static Journal journal(ServerLevel level) {
        return level.m_8895_().m_164861_(Journal::load, Journal::new, "newera_fuwa_landmass_19533");
    }

    private static void tell(ServerPlayer player, String s) {
        player.m_5661_(Component.m_237113_(s), true);
    }

    @SubscribeEvent
    public static void select(PlayerInteractEvent.RightClickBlock block) {
        // Spawn egg use is left untouched so the egg still works.
        if (block.getItemStack().m_41720_() instanceof SpawnEggItem) return;
        if (block.getHand() != InteractionHand.MAIN_HAND || !(block.getEntity() instanceof ServerPlayer player)) return;
        // Only acts while the controller mode is on and move 12, Floating Landmass, is selected.
        if (!FuwaController19533.mode(player) || FuwaController19533.selected(player) != 12) return;
        long now = player.m_9236_().m_46467_();
        // A second right-click in the same game tick is swallowed without touching the corners, so
        // one click that fires the event twice cannot set both corners at once.
        if (player.getPersistentData().m_128441_("FuwaCornerClick19538")
                && player.getPersistentData().m_128454_("FuwaCornerClick19538") == now) {
            block.setCanceled(true);
            block.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        player.getPersistentData().m_128356_("FuwaCornerClick19538", now);
        BlockPos pos = block.getPos();
        // Clicks more than 32 blocks away (squared distance 1024) are ignored, and the event is
        // not cancelled.
        if (player.m_20182_().m_82557_(pos.m_252807_()) > 1024.0D) return;
        BlockPos[] corners = SELECT.computeIfAbsent(player.m_20148_(), uuid -> new BlockPos[2]);
        // Starts a fresh selection when none exists or both corners are already set; otherwise
        // fills the second corner. Clicking A, B and then C leaves C as a new first corner.
        if (corners[0] == null || corners[1] != null) {
            corners[0] = pos.m_7949_();
            corners[1] = null;
            tell(player, "Floating Landmass: first corner selected.");
        } else {
            corners[1] = pos.m_7949_();
            tell(player, "Floating Landmass: second corner selected. Press Z to lift; recast to place at your crosshair.");
        }
        block.setCanceled(true);
        block.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * A block may be lifted only if it is loaded and inside the world border, has no block entity
     * and no fluid, and is not unbreakable, and neither the entity destroy check nor the Forge
     * destroy and break events reject it; a negative break-hook result means the break was
     * cancelled.
     */
    private static boolean allowed(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return level.m_46805_(pos) && level.m_6857_().m_61937_(pos)
                && !state.m_155947_() && state.m_60819_().m_76178_()
                && state.m_60800_(level, pos) >= 0.0F
                && state.canEntityDestroy(level, pos, player)
                && ForgeEventFactory.onEntityDestroyBlock(player, pos, state)
                && ForgeHooks.onBlockBreakEvent(level, player.f_8941_.m_9290_(), player, pos) >= 0;
    }

    /**
     * Returns null on any failed check and, when notify is true, tells the player which check
     * failed; a non-null Job is not yet stored anywhere.
     */
    private static Job plan(ServerPlayer player, boolean notify) {
        ServerLevel level = player.m_284548_();
        if (!FuwaRegistry19533.TERRAIN.get() || !TerrainRules.allowed(level) || !ForgeEventFactory.getMobGriefingEvent(level, player)) {
            if (notify) tell(player, "Terrain manipulation is disabled here.");
            return null;
        }
        BlockPos[] corners = SELECT.get(player.m_20148_());
        if (corners == null || corners[0] == null || corners[1] == null) {
            if (notify) tell(player, "Right-click two corners with Floating Landmass selected.");
            return null;
        }
        // Sizes are inclusive: corners (0,64,0) and (3,66,1) give 4 x 3 x 2 = 24 cells. Each side
        // is checked against MAX_SIDE and the volume against 4096.
        int sizeX = Math.abs(corners[0].m_123341_() - corners[1].m_123341_()) + 1;
        int sizeY = Math.abs(corners[0].m_123342_() - corners[1].m_123342_()) + 1;
        int sizeZ = Math.abs(corners[0].m_123343_() - corners[1].m_123343_()) + 1;
        int maxSide = FuwaRegistry19533.MAX_SIDE.get();
        if (sizeX > maxSide || sizeY > maxSide || sizeZ > maxSide || sizeX * sizeY * sizeZ > 4096) {
            if (notify) tell(player, "Selection exceeds the configured landmass dimensions.");
            return null;
        }
        Journal journal = journal(level);
        // At most four jobs per level, and one per owner, may exist at once.
        if (journal.jobs.size() >= 4 || journal.jobs.stream().anyMatch(job -> job.owner.equals(player.m_20148_()))) {
            if (notify) tell(player, "Finish the current landmass first.");
            return null;
        }
        Job job = new Job();
        job.owner = player.m_20148_();
        // base is the minimum corner; every cell offset is measured from it.
        job.base = new BlockPos(Math.min(corners[0].m_123341_(), corners[1].m_123341_()),
                Math.min(corners[0].m_123342_(), corners[1].m_123342_()),
                Math.min(corners[0].m_123343_(), corners[1].m_123343_()));
        for (int dx = 0; dx < sizeX; dx++) for (int dy = 0; dy < sizeY; dy++) for (int dz = 0; dz < sizeZ; dz++) {
            BlockPos pos = job.base.m_7918_(dx, dy, dz);
            // An unloaded cell, or one beyond 48 blocks (squared distance 2304), rejects the whole
            // selection without a message, even when notify is set.
            if (!level.m_46805_(pos) || player.m_20182_().m_82557_(pos.m_252807_()) > 2304.0D) return null;
            BlockState state = level.m_8055_(pos);
            // Air cells are skipped, so they neither count toward MAX_BLOCKS nor become cells.
            if (state.m_60795_()) continue;
            if (job.cells.size() >= FuwaRegistry19533.MAX_BLOCKS.get() || !allowed(level, player, pos, state)) {
                if (notify) tell(player, "Selection contains too many blocks, protected blocks, fluids, or block entities.");
                return null;
            }
            // The numeric state id is what pieces sends to clients, while the NBT form is what
            // resolve uses to rebuild the state.
            Cell cell = new Cell(pos, Block.m_49956_(state));
            cell.stateTag = NbtUtils.m_129202_(state);
            job.cells.add(cell);
        }
        // A selection made only of air produces no job.
        return job.cells.isEmpty() ? null : job;
    }

    /**
     * Runs plan with messages as a dry run; nothing is recorded.
     */
    public static boolean validSelection(ServerPlayer player) {
        return plan(player, true) != null;
    }

    /**
     * Order matters here. The job is added to the journal before the entity is spawned, so pieces
     * can find it by actor id, and it is removed again if spawning fails. The selection is cleared
     * only after success.
     */
    public static boolean lift(ServerPlayer player) {
        Job job = plan(player, false);
        if (job == null) return false;
        ServerLevel level = player.m_284548_();
        FuwaEffectEntity19533 entity = FuwaRegistry19533.EFFECT.get().m_20615_(level);
        if (entity == null || !entity.start(player, null, 12, job.base.m_252807_().m_82520_(-0.5, -0.5, -0.5))) return false;
        job.actor = entity.m_20148_();
        // The job has 360 game ticks to be placed; after that the tick handler switches it to
        // restoring.
        job.deadline = level.m_46467_() + 360L;
        Journal journal = journal(level);
        journal.jobs.add(job);
        journal.m_77762_();
        entity.landmassDuration();
        if (!level.m_7967_(entity)) {
            journal.jobs.remove(job);
            journal.m_77762_();
            entity.m_146870_();
            return false;
        }
        SELECT.remove(player.m_20148_());
        return true;
    }

    /**
     * Returns false only when the player has no job in lifting mode; every other outcome returns
     * true after telling the player why.
     */
    public static boolean relocate(ServerPlayer player) {
        Journal journal = journal(player.m_284548_());
        Job job = journal.jobs.stream().filter(item -> item.owner.equals(player.m_20148_()) && item.mode == 0).findFirst().orElse(null);
        if (job == null) return false;
        // Placement waits until every cell has been removed from its source (phase 1).
        if (job.cells.stream().anyMatch(cell -> cell.phase != 1)) {
            tell(player, "The landmass is still rising.");
            return true;
        }
        HitResult result = player.m_19907_(32.0D, 0.0F, false);
        if (result.m_6662_() != HitResult.Type.BLOCK) {
            tell(player, "Aim at a block to place the floating landmass.");
            return true;
        }
        // The target is the block next to the hit face, so aiming at a floor puts the base on top
        // of it.
        BlockPos pos = ((BlockHitResult) result).m_82425_().m_121945_(((BlockHitResult) result).m_82434_());
        ServerLevel level = player.m_284548_();
        for (Cell cell : job.cells) {
            // Each destination keeps the cell's offset from base: base (0,64,0), source (2,65,1)
            // and target (10,70,10) give dest (12,71,11).
            BlockPos dest = pos.m_7918_(cell.source.m_123341_() - job.base.m_123341_(), cell.source.m_123342_() - job.base.m_123342_(), cell.source.m_123343_() - job.base.m_123343_());
            if (!canPlace(level, player, dest)) {
                tell(player, "The destination is obstructed, unloaded, or protected.");
                return true;
            }
            cell.dest = dest;
        }
        // Mode switches to placing only after every destination has passed canPlace; on an early
        // return the job stays in lifting mode.
        job.mode = 1;
        journal.m_77762_();
        tell(player, "Placing the landmass.");
        return true;
    }

    /**
     * Prefers the saved NBT state and returns null when its block is not registered or the tag
     * cannot be parsed. The numeric id is used only when no tag was stored. The tick handler skips
     * any cell that resolves to null.
     */
    private static BlockState resolve(Cell cell) {
        if (cell.stateTag == null) return Block.m_49803_(cell.state);
        try {
            if (!BuiltInRegistries.f_256975_.m_7804_(new ResourceLocation(cell.stateTag.m_128461_("Name")))) return null;
            return NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), cell.stateTag);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A destination must be loaded, inside the world border and air, and must not be blocked by a
     * cancelled Forge place event.
     */
    private static boolean canPlace(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return level.m_46805_(pos) && level.m_46749_(pos) && level.m_6857_().m_61937_(pos)
                && level.m_8055_(pos).m_60795_()
                && !ForgeEventFactory.onBlockPlace(player, BlockSnapshot.create(level.m_46472_(), level, pos), Direction.UP);
    }

    /**
     * Moves the effect entity along with its job, and discards it when the job is gone or
     * restoring. While lifting, it rises to 18 blocks above the base over 40 ticks, so age 20
     * gives 9 blocks. While placing, it closes 15 percent of the gap to the first cell's
     * destination per call. The -0.5 offsets turn a block centre into its minimum corner.
     */
    public static void tickActor(FuwaEffectEntity19533 entity, LivingEntity living, int age) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        Job job = journal(level).jobs.stream().filter(item -> item.actor.equals(entity.m_20148_())).findFirst().orElse(null);
        if (job == null || job.mode == 2) {
            entity.m_146870_();
            return;
        }
        if (job.mode == 0) entity.position(job.base.m_252807_().m_82520_(-0.5, 18.0D * Math.min(1.0D, age / 40.0D) - 0.5, -0.5));
        else if (job.cells.get(0).dest != null) entity.position(entity.m_20182_().m_165921_(job.cells.get(0).dest.m_252807_().m_82520_(-0.5, -0.5, -0.5), 0.15D));
    }

    /**
     * Marks every job driven by this entity as restoring, so the tick handler puts its blocks
     * back.
     */
    public static void restore(FuwaEffectEntity19533 entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        Journal journal = journal(level);
        for (Job job : journal.jobs) if (job.actor.equals(entity.m_20148_())) job.mode = 2;
        journal.m_77762_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per server level tick, after the level has ticked.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Journal journal = journal(level);
        // Allows at most 16 successful block writes per level per tick, shared across all jobs;
        // failed writes do not use it up.
        int budget = 16;
        // Iterates a copy because finished jobs are removed from the journal inside the loop.
        for (Job job : new ArrayList<>(journal.jobs)) {
            if (budget <= 0) break;
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(job.owner);
            // Any lost precondition moves a live job to restoring. Because this check runs first,
            // player is non-null whenever the lifting and placing branches below call allowed or
            // canPlace.
            if (job.mode != 2 && (player == null || !player.m_6084_() || player.m_9236_() != level
                    || !FuwaController19533.fruit(player) || level.m_46467_() > job.deadline
                    || !FuwaRegistry19533.TERRAIN.get() || !TerrainRules.allowed(level)
                    || !ForgeEventFactory.getMobGriefingEvent(level, player))) job.mode = 2;
            for (Cell cell : job.cells) {
                if (budget <= 0) break;
                BlockState state = resolve(cell);
                if (state == null) continue;
                if (job.mode == 0 && cell.phase == 0) {
                    // A cell is lifted only if the world still holds exactly the recorded state.
                    // The phase is set and marked dirty before the write and reverted if the write
                    // fails, and any failure switches the job to restoring.
                    if (allowed(level, player, cell.source, state) && level.m_8055_(cell.source).equals(state)) {
                        cell.phase = 1;
                        journal.m_77762_();
                        if (level.m_7731_(cell.source, BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft:air")).m_49966_(), 3)) budget--;
                        else { cell.phase = 0; job.mode = 2; break; }
                    } else { job.mode = 2; break; }
                } else if (job.mode == 1 && cell.phase == 1) {
                    // Placement aborts the job as soon as one destination is no longer free.
                    if (!canPlace(level, player, cell.dest)) { job.mode = 2; break; }
                    cell.phase = 2;
                    journal.m_77762_();
                    if (level.m_7731_(cell.dest, state, 3)) budget--;
                    else { cell.phase = 1; job.mode = 2; break; }
                } else if (job.mode == 2 && cell.phase > 0) {
                    // Undo: clear the placed copy first, then put the block back at its source.
                    if (cell.phase == 2) {
                        if (!level.m_46805_(cell.dest)) continue;
                        // If the placed copy has changed or gone, the cell is counted as back at
                        // its source without any write.
                        if (!level.m_8055_(cell.dest).equals(state)) { cell.phase = 0; journal.m_77762_(); continue; }
                        // A failed clear, like an unloaded destination above, leaves the cell for
                        // a later tick.
                        if (!level.m_7731_(cell.dest, BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft:air")).m_49966_(), 3)) continue;
                        budget--;
                        cell.phase = 1;
                    }
                    // Clearing the destination may use the last write; restoring the source then
                    // waits for the next tick.
                    if (budget <= 0) break;
                    // A source that holds a block needs no write. If it is not the lifted one, the
                    // cell counts as returned without overwriting it, so the job can still finish.
                    if (level.m_46805_(cell.source) && !level.m_8055_(cell.source).m_60795_()) {
                        cell.phase = 0;
                        journal.m_77762_();
                    } else if (level.m_46805_(cell.source) && level.m_8055_(cell.source).m_60795_() && level.m_7731_(cell.source, state, 3)) {
                        cell.phase = 0;
                        budget--;
                        journal.m_77762_();
                    }
                }
            }
            // A lifting job never finishes here. A placing job finishes when all its cells are at
            // phase 2, and a restoring one when all are at phase 0; the job is then dropped and
            // its entity discarded if the level still finds it.
            if (job.mode == 0 || !job.cells.stream().allMatch(cell -> job.mode == 1 ? cell.phase == 2 : cell.phase == 0)) continue;
            journal.jobs.remove(job);
            journal.m_77762_();
            if (level.m_8791_(job.actor) instanceof FuwaEffectEntity19533 entity) entity.m_146870_();
        }
    }

    /**
     * On a client, returns the cached pieces. On the server, builds them from the actor's job,
     * each as an offset from base plus the numeric state id, or returns an empty list when no job
     * matches.
     */
    public static List<Piece> pieces(FuwaEffectEntity19533 entity) {
        if (entity.m_9236_().f_46443_) return CLIENT.getOrDefault(entity.m_20148_(), List.of());
        if (!(entity.m_9236_() instanceof ServerLevel level)) return List.of();
        for (Job job : journal(level).jobs) {
            if (job.actor.equals(entity.m_20148_())) return job.cells.stream()
                    .map(cell -> new Piece(cell.source.m_123341_() - job.base.m_123341_(), cell.source.m_123342_() - job.base.m_123342_(),
                            cell.source.m_123343_() - job.base.m_123343_(), cell.state)).toList();
        }
        return List.of();
    }

    /**
     * Writes a varint count, then for each piece three single-byte offsets and a varint state id;
     * readSpawn must read them in the same order.
     */
    public static void writeSpawn(FuwaEffectEntity19533 entity, FriendlyByteBuf buffer) {
        List<Piece> pieces = pieces(entity);
        buffer.m_130130_(pieces.size());
        for (Piece piece : pieces) {
            buffer.writeByte(piece.x); buffer.writeByte(piece.y); buffer.writeByte(piece.z); buffer.m_130130_(piece.state);
        }
    }

    public static void readSpawn(FuwaEffectEntity19533 entity, FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // Counts outside 0 to 512 are rejected before any piece is read, matching the 512-cell cap
        // used when loading.
        if (count < 0 || count > 512) throw new IllegalArgumentException("Invalid Fuwa snapshot length");
        List<Piece> pieces = new ArrayList<>();
        for (int i = 0; i < count; i++) pieces.add(new Piece(buffer.readByte(), buffer.readByte(), buffer.readByte(), buffer.m_130242_()));
        // Stored as an immutable copy keyed by entity UUID, replacing any earlier entry.
        CLIENT.put(entity.m_20148_(), List.copyOf(pieces));
    }

    public static void clearSelection(UUID uuid) {
        SELECT.remove(uuid);
    }
    /**
     * Clears both static maps, which otherwise outlive any single level.
     */
    public static void shutdown() {
        SELECT.clear();
        CLIENT.clear();
    }
    public static void clientRemove(UUID uuid) {
        CLIENT.remove(uuid);
    }
    public static void clientClear() {
        CLIENT.clear();
    }

    /**
     * Persisted list of active jobs for one level.
     */
    public static final class Journal extends SavedData {
        final List<Job> jobs = new ArrayList<>();

        public static Journal load(CompoundTag tag) {
            Journal journal = new Journal();
            // Type 10 selects compound entries; at most four jobs, and 512 cells per job, are read
            // back.
            ListTag jobs = tag.m_128437_("Jobs", 10);
            for (int i = 0; i < Math.min(4, jobs.size()); i++) {
                CompoundTag value = jobs.m_128728_(i);
                Job job = new Job();
                job.actor = value.m_128342_("Actor");
                job.owner = value.m_128342_("Owner");
                job.base = BlockPos.m_122022_(value.m_128454_("Base"));
                // Every reloaded job is forced into restoring with a zero deadline, so work
                // interrupted by a save is undone rather than resumed.
                job.mode = 2;
                job.deadline = 0L;
                ListTag cells = value.m_128437_("Cells", 10);
                for (int j = 0; j < Math.min(512, cells.size()); j++) {
                    CompoundTag cellTag = cells.m_128728_(j);
                    Cell cell = new Cell(BlockPos.m_122022_(cellTag.m_128454_("Pos")), cellTag.m_128451_("State"));
                    cell.phase = cellTag.m_128451_("Phase");
                    if (cellTag.m_128441_("StateTag")) cell.stateTag = cellTag.m_128469_("StateTag").m_6426_();
                    if (cellTag.m_128441_("Dest")) cell.dest = BlockPos.m_122022_(cellTag.m_128454_("Dest"));
                    job.cells.add(cell);
                }
                journal.jobs.add(job);
            }
            return journal;
        }

        /**
         * Positions are stored as packed longs, and the UUIDs under Actor and Owner. StateTag and
         * Dest are written only when present, matching the optional reads in load.
         */
        @Override public CompoundTag m_7176_(CompoundTag tag) {
            ListTag jobs = new ListTag();
            for (Job job : this.jobs) {
                CompoundTag value = new CompoundTag();
                value.m_128362_("Actor", job.actor);
                value.m_128362_("Owner", job.owner);
                value.m_128356_("Base", job.base.m_121878_());
                ListTag cells = new ListTag();
                for (Cell cell : job.cells) {
                    CompoundTag cellTag = new CompoundTag();
                    cellTag.m_128356_("Pos", cell.source.m_121878_());
                    cellTag.m_128405_("State", cell.state);
                    if (cell.stateTag != null) cellTag.m_128365_("StateTag", cell.stateTag.m_6426_());
                    cellTag.m_128405_("Phase", cell.phase);
                    if (cell.dest != null) cellTag.m_128356_("Dest", cell.dest.m_121878_());
                    cells.add(cellTag);
                }
                value.m_128365_("Cells", cells);
                jobs.add(value);
            }
            tag.m_128365_("Jobs", jobs);
            return tag;
        }
    }

    /**
     * A cell as sent to clients: its offset from the job's base and its numeric block state id.
     */
    public record Piece(int x, int y, int z, int state) {}
    private static final class Job {
        /**
         * actor is the effect entity's UUID and owner the player's; tickActor and restore match
         * jobs by actor.
         */
        UUID actor, owner;
        BlockPos base;
        // 0 lifting, 1 placing, 2 restoring
        int mode;
        /**
         * Game time after which the tick handler aborts a job that is not already restoring.
         */
        long deadline;
        List<Cell> cells = new ArrayList<>();
    }
    private static final class Cell {
        BlockPos source, dest;
        /**
         * Saved NBT form of the block state, which resolve prefers over the numeric state id.
         */
        CompoundTag stateTag;
        // phase: 0 at source, 1 lifted, 2 placed at dest
        int state, phase;
        Cell(BlockPos source, int state) {
            this.source = source;
            this.state = state;
        }
    }

    private FuwaLandmass19533() {}
}
