/*
 * Restores missing ground and water on an authored island by comparing loaded chunks against the
 * island's blueprint. The newerarepair command, at permission level 2, resolves a site by position
 * ("here") or by id and opens its blueprint through StructureSafety83. It then stores one Job per
 * level in JOBS. At the end of each server tick, every job advances through its chunks within a 2
 * ms deadline shared by all jobs and at most 8192 loop steps each. A job that finishes or throws
 * is removed and its command source is told the outcome. Server stop drops all jobs.
 */
package com.obtevan.demoniclegends.update19857;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19856.RepairDelta116;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Loaded-chunk-only missing-block repair of authored island ground and water. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class MapMend117 {
    /**
     * At most one job per level; start refuses a second one.
     */
    private static final Map<ServerLevel, Job> JOBS = new WeakHashMap<>();
    /**
     * Block paths that count as ground, checked only under the "minecraft" namespace.
     */
    private static final Set<String> GROUND = Set.of(
            "stone", "granite", "diorite", "andesite", "deepslate", "tuff", "calcite",
            "dirt", "grass_block", "dirt_path", "coarse_dirt", "rooted_dirt", "sand",
            "red_sand", "gravel", "clay", "mud", "packed_mud", "sandstone",
            "red_sandstone", "bedrock", "water");

    public static boolean ground(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && key.m_135827_().equals("minecraft") && GROUND.contains(key.m_135815_());
    }

    /** Only air or water without a block entity is replaced, and only by authored ground or water. */
    public static boolean replace(BlockState current, BlockState authored) {
        // For example, air under authored stone is replaced. A water state under the identical
        // authored water state fails the identity check and is left alone.
        return ground(authored) && !current.m_155947_()
                && (current.m_60795_() || current.m_60734_() == Blocks.f_49990_) && current != authored;
    }

    /**
     * Holds a resumable cursor over the site. index is the next chunk column in row-major order,
     * at is the position inside the current section, and remaining is how many blocks of the
     * current run are left. raw and offset hold the section bytes and the read position passed to
     * Blueprint76.varint. changed and chunks count restored blocks and visited chunks.
     */
    private static final class Job {
        final WorldAtlas76.Site site;
        final Blueprint76 blueprint;
        final CommandSourceStack source;
        final BlockState[] palette;
        final int nx;
        final int nz;
        int index;
        int chunks;
        int changed;
        int at;
        int remaining;
        int id;
        byte[] raw;
        int[] offset;
        LevelChunk chunk;
        int lx;
        int lz;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        Job(WorldAtlas76.Site site, Blueprint76 blueprint, CommandSourceStack source) {
            this.site = site;
            this.blueprint = blueprint;
            this.source = source;
            this.palette = blueprint.repairPalette117();
            // Chunk columns are the ceiling of the size over 16, so a width of 40 gives (40+15)/16
            // = 3.
            this.nx = (site.width() + 15) / 16;
            this.nz = (site.depth() + 15) / 16;
        }

        /**
         * Each loop pass does one thing: picks a chunk, skips a run, or checks one block. Returns
         * true only once every chunk index has been consumed; otherwise it returns false and the
         * next call resumes from the saved fields.
         */
        boolean step(ServerLevel level, int maximum, long deadline) throws IOException {
            while (maximum-- > 0 && System.nanoTime() < deadline) {
                if (chunk == null) {
                    if (index >= nx * nz) return true;
                    lx = index % nx;
                    lz = index / nx;
                    index++;
                    // Offsets are counted from the site's origin chunk. A null chunk is skipped
                    // for good, because index has already moved past it.
                    chunk = level.m_7726_().m_7131_((site.x() >> 4) + lx, (site.z() >> 4) + lz);
                    if (chunk == null) continue;
                    raw = blueprint.section(lx, lz);
                    // A column with no section data is skipped as well.
                    if (raw == null) {
                        chunk = null;
                        continue;
                    }
                    chunks++;
                    offset = new int[]{0};
                    remaining = 0;
                    at = 0;
                }
                // Drop the chunk if it was unloaded or replaced since the last step.
                if (level.m_7726_().m_7131_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk) {
                    chunk = null;
                    continue;
                }
                // A section covers height layers of 256 columns each.
                int volume = blueprint.height * 256;
                if (at >= volume) {
                    // m_8092_(true) is called only after the whole section has been walked.
                    chunk.m_8092_(true);
                    chunk = null;
                    continue;
                }
                if (remaining == 0) {
                    remaining = Blueprint76.varint(raw, offset);
                    id = Blueprint76.varint(raw, offset);
                    // The run length must be positive and fit in what is left of the section, and
                    // the id must index the palette. Anything else ends the job through tick's
                    // catch.
                    if (remaining <= 0 || remaining > volume - at || id < 0 || id >= palette.length)
                        throw new IOException("Invalid recovery blueprint run");
                }
                BlockState authored = palette[id];
                // A run whose authored state is null, not ground, or the default id is skipped
                // whole in one pass.
                if (authored == null || !ground(authored) || id == blueprint.defaultId) {
                    at += remaining;
                    remaining = 0;
                    continue;
                }
                // The low 8 bits of at give the column (x in bits 0–3, z in bits 4–7) and the rest
                // gives the layer. For example, at = 530 is column 18, so x 2, z 1, layer 2.
                int column = at & 255;
                int cx = lx * 16 + (column & 15);
                int cz = lz * 16 + (column >> 4);
                int y = site.y() + (at >> 8);
                at++;
                remaining--;
                // Blocks past the site's width or depth in a partial edge chunk, or outside the
                // chunk's height bounds, are still consumed from the run but skipped. With width
                // 40, lx = 2 covers cx 32–47, and 40–47 are skipped.
                if (cx >= site.width() || cz >= site.depth() || y < chunk.m_141937_()
                        || y >= chunk.m_151558_()) continue;
                pos.m_122178_(site.x() + cx, y, site.z() + cz);
                BlockState current = chunk.m_8055_(pos);
                if (replace(current, authored)) {
                    RepairDelta116.set(chunk, pos, authored, false);
                    changed++;
                }
            }
            return false;
        }
    }

    public static int start(CommandSourceStack source, String selector) {
        ServerLevel level = source.m_81372_();
        // Only levels that WorldAtlas76.onePiece accepts can be repaired.
        if (!WorldAtlas76.onePiece(level)) {
            source.m_81352_(Component.m_237113_("Map repair requires the One Piece world type."));
            return 0;
        }
        if (JOBS.containsKey(level)) {
            source.m_81352_(Component.m_237113_("A map repair is already running in this dimension."));
            return 0;
        }
        WorldAtlas76.Site site = null;
        // "here" takes the first site in this dimension that contains the floored x and z of the
        // source position.
        if (selector.equals("here")) {
            Vec3 p = source.m_81371_();
            for (WorldAtlas76.Site candidate : WorldAtlas76.sites())
                if (candidate.dimension().equals(level.m_46472_().m_135782_().toString())
                        && candidate.contains((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82481_))) {
                    site = candidate;
                    break;
                }
        } else site = WorldAtlas76.site(selector.toLowerCase(Locale.ROOT));
        // Rejects unknown ids, sites with an empty file, and sites in another dimension. The
        // "here" path already matched the dimension.
        if (site == null || site.file().isEmpty()
                || !site.dimension().equals(level.m_46472_().m_135782_().toString())) {
            source.m_81352_(Component.m_237113_("No authored island at that location/id."));
            return 0;
        }
        Blueprint76 blueprint = StructureSafety83.open(site);
        // Returning before JOBS.put means a failed open queues nothing.
        if (blueprint == null) {
            source.m_81352_(Component.m_237113_("The island blueprint could not be opened; no blocks changed."));
            return 0;
        }
        JOBS.put(level, new Job(site, blueprint, source));
        String message = "Repairing missing ground/water on " + site.name()
                + " in loaded chunks. Existing solid blocks and containers are kept.";
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // With no argument the command behaves as "here". Suggestions list the ids of all sites.
        event.getDispatcher().register(Commands.m_82127_("newerarepair")
                .requires(source -> source.m_6761_(2))
                .executes(c -> start(c.getSource(), "here"))
                .then(Commands.m_82129_("island", StringArgumentType.word())
                        .suggests((c, builder) -> SharedSuggestionProvider.m_82967_(
                                WorldAtlas76.sites().stream().map(WorldAtlas76.Site::id).toArray(String[]::new), builder))
                        .executes(c -> start(c.getSource(), StringArgumentType.getString(c, "island")))));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The deadline is computed once per tick and shared by all jobs. A job that starts after
        // it has passed runs no loop steps and just returns false.
        long deadline = System.nanoTime() + 2_000_000L;
        // The entries are copied first because finished or failed jobs are removed from JOBS
        // inside the loop.
        for (Map.Entry<ServerLevel, Job> entry : new ArrayList<>(JOBS.entrySet())) {
            Job job = entry.getValue();
            try {
                if (!job.step(entry.getKey(), 8192, deadline)) continue;
                JOBS.remove(entry.getKey());
                String message = "Map repair finished: " + job.site.name() + ", "
                        + job.changed + " missing ground/water blocks restored across "
                        + job.chunks + " loaded chunks. Unloaded chunks were skipped.";
                job.source.m_288197_(() -> Component.m_237113_(message), false);
            } catch (IOException | RuntimeException exception) {
                JOBS.remove(entry.getKey());
                job.source.m_81352_(Component.m_237113_("Map repair stopped: " + exception.getMessage()));
                StructureSafety83.failed("repair missing map", job.site.file(), exception);
            }
        }
    }

    @SubscribeEvent public static void stopped(ServerStoppedEvent event) {
        JOBS.clear();
    }

    private MapMend117() {}
}
