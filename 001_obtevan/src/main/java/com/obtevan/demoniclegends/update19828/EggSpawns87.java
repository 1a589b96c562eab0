/*
 * Decides which entity types belong to this mod family by the namespace of their registry ID,
 * spawns them from eggs, and tags each with a persistent boolean under MARKER so manual can later
 * recognise egg-spawned mobs. The highest-priority finalize listener marks egg and dispenser
 * spawns and records them in FINALIZED; place removes its entity from that map in finally, and
 * manual treats any entity still in the map as marked, marking it on the spot.
 */
package com.obtevan.demoniclegends.update19828;

import com.obtevan.demoniclegends.combat19538.ManualLuffy19538;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/** Small helper that spawns and marks mobs from the supported mod IDs as spawn-egg entities. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class EggSpawns87 {
    public static final String MARKER = "NewEraSpawnEgg19828";
    /**
     * Weak keys let entities that never reach place's cleanup drop out once unreferenced; only key
     * presence is read, and every stored value is true.
     */
    private static final Map<Entity, Boolean> FINALIZED = Collections.synchronizedMap(new WeakHashMap<>());

    public static boolean supported(EntityType<?> type) {
        if (type == null) return false;
        ResourceLocation id = EntityType.m_20613_(type);
        // Only the namespace is compared, so any type in these four namespaces qualifies; a null
        // type or ID gives false.
        return id != null && Set.of("demoniclegends", "minepiece", "neronaimu",
                "doflamingomob").contains(id.m_135827_());
    }

    public static void mark(Entity entity) {
        if (entity instanceof Mob mob && supported(entity.m_6095_())) {
            entity.getPersistentData().m_128379_(MARKER, true);
            mob.m_21530_();
        }
    }

    public static boolean manual(Entity entity) {
        if (entity == null) return false;
        // This check runs first and can return true even for types outside the supported
        // namespaces.
        if (ManualLuffy19538.manual(entity)) return true;
        if (entity instanceof Mob && supported(entity.m_6095_())) {
            // Mobs still being finalized are marked now so the persistent flag is in place.
            if (FINALIZED.containsKey(entity)) {
                mark(entity);
                return true;
            }
            return entity.getPersistentData().m_128471_(MARKER);
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void finalized(MobSpawnEvent.FinalizeSpawn event) {
        MobSpawnType type = event.getSpawnType();
        Mob entity = event.getEntity();
        // Only spawn-egg and dispenser spawns of supported types are recorded; other spawn reasons
        // leave the entity untouched.
        if ((type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.DISPENSER)
                && supported(entity.m_6095_())) {
            FINALIZED.put(entity, true);
            mark(entity);
        }
    }

    public static Entity place(ServerLevel level, Player player, ItemStack stack,
            EntityType<?> type, BlockPos pos, MobSpawnType reason, boolean allowMidair,
            boolean tryMoveLikePlayer) {
        // Every failure returns null: unsupported type, nothing created, a non-Mob result, a
        // cancelled spawn or a refused add, and each created but unused entity is discarded so
        // nothing half-spawned remains.
        if (!supported(type)) return null;
        Entity entity = null;
        try {
            entity = type.m_262451_(level, stack.m_41783_(),
                    EntityType.m_263562_(level, stack, player), pos, reason, allowMidair,
                    tryMoveLikePlayer);
            if (!(entity instanceof Mob mob)) {
                if (entity != null) entity.m_146870_();
                return null;
            }
            if (mob.isSpawnCancelled()) {
                mob.m_146870_();
                return null;
            }
            mark(mob);
            if (!level.m_7967_(mob)) {
                mob.m_146870_();
                return null;
            }
            return mob;
        } catch (RuntimeException e) {
            // Keep a mob that was already added to the world.
            if (entity != null && entity.isAddedToWorld()) return entity;
            // Otherwise the partly built entity is discarded and the error logged, and the null
            // result lets the caller keep the egg.
            if (entity != null) entity.m_146870_();
            LoggerFactory.getLogger("NewEraSpawns").error(
                    "Spawn egg failed for {} at {}; the egg was kept",
                    EntityType.m_20613_(type), pos, e);
            return null;
        } finally {
            // Runs whatever the outcome, so an entity spawned here stays in the map no longer than
            // this call.
            if (entity != null) FINALIZED.remove(entity);
        }
    }

    public static void consume(Player player, ItemStack stack) {
        // A null player, as with dispensers, always uses one egg; a player for whom m_7500_ is
        // true keeps it.
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
    }

    public static void failed(Player player, EntityType<?> type) {
        // Nothing is sent when there is no player.
        if (player != null) player.m_5661_(Component.m_237113_("Could not spawn "
                + EntityType.m_20613_(type) + " here. The egg was kept; check spawn "
                + "permissions or the log."), false);
    }

    private EggSpawns87() {}
}
