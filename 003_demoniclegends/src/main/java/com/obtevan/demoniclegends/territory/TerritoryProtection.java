/*
 * Decides whether an entity may act on a block by turning the block position into a chunk key and
 * looking up the owning crew in TerritoryData. Callers with an entity in hand use denied or
 * useDenied. denyChange receives no entity, so it reads the one bound to the current thread by as.
 * Unclaimed chunks never deny anything.
 */
package com.obtevan.demoniclegends.territory;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class TerritoryProtection {
    /**
     * Holds the actor for the current thread only; as restores the previous value, so nested calls
     * unwind correctly.
     */
    private static final ThreadLocal<Entity> ACTOR = new ThreadLocal<>();

    public static boolean claimed(ServerLevel level, BlockPos position) { return at(level, position) != null; }

    private static TerritoryData.Crew at(ServerLevel level, BlockPos position) {
        TerritoryData data = TerritoryData.get(level);
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring negatives:
        // x = -1 gives -1 and x = 17 gives 1.
        TerritoryData.Chunk chunk = new TerritoryData.Chunk(level.m_46472_().m_135782_().toString(), position.m_123341_() >> 4, position.m_123343_() >> 4);
        return data.at(chunk);
    }

    public static boolean denied(ServerLevel level, BlockPos position, Entity actor) {
        TerritoryData.Crew crew = at(level, position);
        // In a claimed chunk, a null actor is always denied, as is anyone whose crew differs from
        // the owner.
        return crew != null && (actor == null || TerritoryService.crew(actor) != crew);
    }

    // A double chest is also denied when its other half lies in a denied chunk.
    public static boolean useDenied(ServerLevel level, BlockPos position, Entity actor) {
        if (denied(level, position, actor)) return true;
        BlockState state = level.m_8055_(position);
        // Single chests and other blocks rely only on the first check.
        if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) return false;
        BlockPos other = position.m_121945_(ChestBlock.m_51584_(state));
        return denied(level, other, actor);
    }

    public static <T> T as(Entity actor, Supplier<T> action) {
        // A null actor clears the binding, so denyChange treats the change as having no actor and
        // denies it in claimed chunks.
        Entity old = ACTOR.get(); if (actor == null) ACTOR.remove(); else ACTOR.set(actor);
        try { return action.get(); }
        finally { if (old == null) ACTOR.remove(); else ACTOR.set(old); }
    }

    public static boolean denyChange(Level level, BlockPos position, BlockState replacement) {
        if (!(level instanceof ServerLevel serverLevel) || !claimed(serverLevel, position)) return false;
        BlockState old = level.m_8055_(position);
        // A change counts when the block type differs, unless the old block passes m_60795_. It
        // also counts when a door, trapdoor or fence gate of the same block turns the checked
        // property from false to true. Other state changes pass.
        boolean replaced = !old.m_60795_() && old.m_60734_() != replacement.m_60734_();
        boolean changed = old.m_60734_() instanceof DoorBlock && replacement.m_60734_() == old.m_60734_()
                && !old.m_61143_(DoorBlock.f_52727_) && replacement.m_61143_(DoorBlock.f_52727_);
        if (old.m_60734_() instanceof TrapDoorBlock && replacement.m_60734_() == old.m_60734_())
            changed |= !old.m_61143_(TrapDoorBlock.f_57514_) && replacement.m_61143_(TrapDoorBlock.f_57514_);
        if (old.m_60734_() instanceof FenceGateBlock && replacement.m_60734_() == old.m_60734_())
            changed |= !old.m_61143_(FenceGateBlock.f_53341_) && replacement.m_61143_(FenceGateBlock.f_53341_);
        // The actor bound by as decides, which may be null.
        return (replaced || changed) && denied(serverLevel, position, ACTOR.get());
    }

    private TerritoryProtection() {}
}
