/*
 * Checks saved block-entity tags against the blocks actually in a chunk, and rewrites each tag's
 * id to the type that the block at its position produces. On chunk load in qualifying server
 * levels, load walks both block-entity list names and passes each tag to queue. queue calls
 * normalize and hands the tag to the chunk only when normalize succeeds. repair does the same for
 * the tag the chunk already holds at one position, and resolved ids are shared through a static
 * per-state cache.
 */
package com.obtevan.demoniclegends.update19846;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19824.StructureSafety83;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StructureTags106 {
    /**
     * Holds the type id for each block state, including the empty string for states that have
     * none, so each state is resolved once; the position given on that first lookup is the only
     * one ever used.
     */
    private static final Map<BlockState, String> TYPES = new ConcurrentHashMap<>();

    private static String type(BlockState state, BlockPos position) {
        return TYPES.computeIfAbsent(state, value -> {
            // The block entity created here serves only to look up its registered type id.
            if (value.m_60734_() instanceof EntityBlock block) {
                BlockEntity entity = block.m_142194_(position, value);
                if (entity == null) {
                    return "";
                }
                ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(entity.m_58903_());
                return id == null ? "" : id.toString();
            }
            return "";
        });
    }

    /**
     * Example: x = -1 gives -1 >> 4 = -1, so the tag belongs to chunk -1, where plain division
     * would give 0; y must fall in the half-open range from the chunk's lower bound up to its
     * upper one.
     */
    private static boolean bounds(ChunkAccess chunk, BlockPos position) {
        return position.m_123342_() >= chunk.m_141937_()
                && position.m_123342_() < chunk.m_151558_()
                && position.m_123341_() >> 4 == chunk.m_7697_().f_45578_
                && position.m_123343_() >> 4 == chunk.m_7697_().f_45579_;
    }

    public static boolean normalize(ChunkAccess chunk, CompoundTag data) {
        BlockPos position = new BlockPos(data.m_128451_("x"), data.m_128451_("y"), data.m_128451_("z"));
        if (!bounds(chunk, position)) {
            return false;
        }
        BlockState state = chunk.m_8055_(position);
        if (!state.m_155947_()) {
            return false;
        }
        String id = type(state, position);
        if (id.isEmpty()) {
            return false;
        }
        // The id is written only when it differs, so a matching tag is left as it is; true means
        // the tag now names the type of the block actually present.
        if (!id.equals(data.m_128461_("id"))) {
            data.m_128359_("id", id);
        }
        return true;
    }

    public static void queue(ChunkAccess chunk, CompoundTag data) {
        // A RuntimeException from one tag is reported with the chunk position and swallowed, so
        // load keeps going with the remaining tags.
        try {
            if (normalize(chunk, data)) {
                chunk.m_5604_(data);
            }
        } catch (RuntimeException error) {
            StructureSafety83.failed("read structure block entity", chunk.m_7697_().toString(), error);
        }
    }

    public static void repair(ChunkAccess chunk, BlockPos position) {
        CompoundTag data = chunk.m_8049_(position);
        if (data != null) {
            queue(chunk, data);
        }
    }

    @SubscribeEvent
    public static void load(ChunkDataEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel) || !WorldAtlas76.onePiece((ServerLevel) event.getLevel())) {
            return;
        }
        CompoundTag root = event.getData();
        // Lists are read from a nested Level compound when present, otherwise from the root; both
        // list names are scanned, so tags under either one are processed.
        CompoundTag tag = root.m_128425_("Level", 10) ? root.m_128469_("Level") : root;
        for (String name : List.of("block_entities", "TileEntities")) {
            for (Tag value : tag.m_128437_(name, 10)) {
                if (value instanceof CompoundTag data) {
                    queue(event.getChunk(), data);
                }
            }
        }
    }

    private StructureTags106() {
    }
}
