/*
 * Keeps falling-block entities on server levels under the caps of a per-level DebrisLedger112.
 * Joining entities pass through admit, and the join is cancelled when they are refused. The tick
 * hook re-checks each entity and discards it once it is refused or past its lifetime. Leaving
 * entities and unloading levels release their ledger entries. The birth tick is stored in the
 * entity's persistent data, so an entity that rejoins keeps its original age.
 */
package com.obtevan.demoniclegends.update19852;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Debris112 {

    private static final Map<ServerLevel, DebrisLedger112> LEVELS = new WeakHashMap<>();
    private static final String BORN = "NewEraDebrisBorn19852";

    private Debris112() {
    }

    private static DebrisLedger112 ledger(ServerLevel level) {
        // Ledgers are created lazily, one per level, and are dropped on unload or when the level
        // is collected.
        return LEVELS.computeIfAbsent(level, ignored -> new DebrisLedger112());
    }

    /** Gate which keeps the birth tick in the entity's persistent data. */
    private static boolean admit(FallingBlockEntity entity, ServerLevel level) {
        long now = level.m_46467_();
        CompoundTag data = entity.getPersistentData();
        long born = data.m_128441_(BORN) ? data.m_128454_(BORN) : now;

        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        // Non-finite or far-off coordinates are refused before the ledger is touched; summing x, y
        // and z catches a NaN or infinity in any one of them.
        if (!Double.isFinite(x + y + z) || Math.abs(x) > 3.1E7 || Math.abs(z) > 3.1E7) {
            return false;
        }

        long cell = entity.m_146902_().m_45588_();
        if (!ledger(level).admit(entity.m_20148_(), cell, now, born)) {
            return false;
        }

        // The birth tick is written only after the ledger accepts, so a refused entity carries no
        // stored age.
        if (!data.m_128441_(BORN)) {
            data.m_128356_(BORN, now);
        }

        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof FallingBlockEntity entity)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!admit(entity, level)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof FallingBlockEntity) || !(event.getLevel() instanceof ServerLevel level)) return;

        DebrisLedger112 ledger = LEVELS.get(level);
        if (ledger != null) {
            ledger.remove(event.getEntity().m_20148_());
        }
    }

    /** Returns false and discards falling blocks that are no longer admitted. */
    public static boolean tick(Entity entity) {
        if (!(entity instanceof FallingBlockEntity falling) || !(entity.m_9236_() instanceof ServerLevel level)) {
            return true;
        }

        DebrisLedger112 ledger = ledger(level);
        // Already-live entities pass the ledger check at once, so this re-checks coordinates and
        // then lifetime: an entity born at tick 1000 is discarded at tick 1200.
        if (!entity.m_213877_() && admit(falling, level) && ledger.live(entity.m_20148_(), level.m_46467_())) {
            return true;
        }

        // A removed, refused or expired entity is first released from the ledger and then
        // discarded, and false tells the caller to skip its tick.
        ledger.remove(entity.m_20148_());
        entity.m_146870_();
        return false;
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LEVELS.remove(level);
        }
    }
}
