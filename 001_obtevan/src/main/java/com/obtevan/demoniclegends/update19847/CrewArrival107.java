/*
 * Decides whether a crew may arrive at a position, keeping one shared record of arrivals in saved
 * data on the overworld. enter turns the position into a dimension id, a scope and x/z, then loads
 * or creates that data under a fixed name. It asks the CrewWindow107 inside whether the arrival is
 * allowed, using the rule interval in ticks, and then marks the data for saving. nativeCrew and
 * group are the two entry points, and Memory converts the window's slots to and from an arrivals
 * list.
 */
package com.obtevan.demoniclegends.update19847;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

public final class CrewArrival107 {
    /**
     * Saved data wrapping one CrewWindow107, whose slots are the only state written out.
     */
    public static final class Memory extends SavedData {
        final CrewWindow107 window = new CrewWindow107();

        public static Memory load(CompoundTag data) {
            Memory memory = new Memory();
            for (Tag value : data.m_128437_("arrivals", 10)) {
                if (value instanceof CompoundTag entry) {
                    try {
                        // restore applies the window's own checks, so entries beyond its cap, with
                        // empty text, or with out-of-range coordinates are also dropped here.
                        memory.window.restore(new CrewWindow107.Slot(
                                entry.m_128461_("dimension"),
                                entry.m_128461_("scope"),
                                entry.m_128451_("x"),
                                entry.m_128451_("z"),
                                UUID.fromString(entry.m_128461_("owner")),
                                entry.m_128454_("until")));
                    } catch (IllegalArgumentException ignored) {
                        // Entries with a malformed owner id are skipped.
                    }
                }
            }
            return memory;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag data) {
            ListTag arrivals = new ListTag();
            for (CrewWindow107.Slot value : window.slots()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("dimension", value.dimension());
                entry.m_128359_("scope", value.scope());
                entry.m_128405_("x", value.x());
                entry.m_128405_("z", value.z());
                entry.m_128359_("owner", value.owner().toString());
                entry.m_128356_("until", value.until());
                arrivals.add(entry);
            }
            data.m_128365_("arrivals", arrivals);
            return data;
        }
    }

    /**
     * Gives island:<site id> for the first atlas site covering the x/z in qualifying levels,
     * otherwise a 512-block grid cell; floorDiv keeps negative coordinates apart, so x = -1, z =
     * 600 yields area:-1:1, where plain division would put x in cell 0.
     */
    private static String scope(ServerLevel level, BlockPos position) {
        if (WorldAtlas76.onePiece(level)) {
            int chunkX = position.m_123341_() >> 4;
            int chunkZ = position.m_123343_() >> 4;
            for (WorldAtlas76.Site site : WorldAtlas76.at(level, chunkX, chunkZ)) {
                if (site.contains(position.m_123341_(), position.m_123343_())) {
                    return "island:" + site.id();
                }
            }
        }
        return "area:" + Math.floorDiv(position.m_123341_(), 512) + ":"
                + Math.floorDiv(position.m_123343_(), 512);
    }

    public static boolean hachinosu(ServerLevel level, BlockPos position) {
        if (!WorldAtlas76.onePiece(level)) {
            return false;
        }
        int chunkX = position.m_123341_() >> 4;
        int chunkZ = position.m_123343_() >> 4;
        // Only sites listed for the position's chunk are checked, and one counts only if its id
        // contains hachinosu and it covers the x/z.
        for (WorldAtlas76.Site site : WorldAtlas76.at(level, chunkX, chunkZ)) {
            if (site.id().contains("hachinosu") && site.contains(position.m_123341_(), position.m_123343_())) {
                return true;
            }
        }
        return false;
    }

    public static boolean enter(ServerLevel level, BlockPos position, UUID group) {
        if (!level.m_46805_(position)) {
            return false;
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        // The data always lives in the overworld, so arrivals from every dimension share one
        // window and are kept apart by the dimension id passed below.
        Memory memory = overworld.m_8895_().m_164861_(
                Memory::load,
                Memory::new,
                "newera_crew_arrivals19847");
        boolean entered = memory.window.enter(
                level.m_46472_().m_135782_().toString(),
                scope(level, position),
                position.m_123341_(),
                position.m_123343_(),
                group,
                overworld.m_46467_(),
                Rules107.interval(level));
        // Marked for saving on each call, because the window may have pruned or added slots even
        // when entry is refused.
        memory.m_77762_();
        return entered;
    }

    public static boolean nativeCrew(LevelAccessor accessor, double x, double y, double z) {
        // A fresh random owner never matches a stored slot, so a native crew enters only where no
        // live slot covers the area.
        return accessor instanceof ServerLevel level
                && enter(level, BlockPos.m_274561_(x, y, z), UUID.randomUUID());
    }

    public static boolean group(Mob mob, ServerLevel level) {
        // The mob's own id is the owner, so the same mob coming back to the area it holds succeeds
        // again.
        return enter(level, mob.m_20183_(), mob.m_20148_());
    }

    private CrewArrival107() {
    }
}
