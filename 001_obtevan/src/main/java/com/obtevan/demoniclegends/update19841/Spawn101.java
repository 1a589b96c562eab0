/*
 * Cancels spawns of Doflamingo-named entity types inside the "mariejois" site of the One Piece
 * world through two late-running Forge hooks. The FinalizeSpawn hook cancels natural and other
 * spawn types, and records command spawns in COMMANDS so the later join hook lets them pass. The
 * join hook checks every new server-side entity that was not loaded from disk, not command-spawned
 * and not reported manual by EggSpawns87. Both hooks share the same position and type test in
 * city.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19828.EggSpawns87;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Blocks Doflamingo variants from spawning inside Mariejois unless spawned by command, egg or dispenser. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Spawn101 {
    /**
     * Entities whose FinalizeSpawn had type COMMAND are held weakly, so an entity that never joins
     * a level does not stay in the map. join removes the mark on first sight, so each mark is used
     * once.
     */
    private static final Map<Entity, Boolean> COMMANDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Matches only site "mariejois" and a type path that is exactly "doflamingo", starts with
     * "doflamingo_" or ends with "_doflamingo". For example "doflamingo_2" is blocked and
     * "doflamingox" is not. site must be non-null.
     */
    public static boolean blocked(String site, String type) {
        return site.equals("mariejois")
                && (type.equals("doflamingo") || type.startsWith("doflamingo_")
                || type.endsWith("_doflamingo"));
    }

    /**
     * True only on a server level in dimension Level.f_46428_ that WorldAtlas76.onePiece accepts,
     * for a registered type that blocked matches, at a floored X/Z inside the site. Floor rather
     * than an int cast keeps negatives right: -0.5 becomes -1, not 0.
     */
    public static boolean city(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)
                || !(level.m_46472_().equals(Level.f_46428_)
                && WorldAtlas76.onePiece(level))) return false;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key == null || !blocked("mariejois", key.m_135815_())) return false;
        WorldAtlas76.Site site = WorldAtlas76.site("mariejois");
        return site != null && site.contains(
                (int) Math.floor(entity.m_20185_()), (int) Math.floor(entity.m_20189_()));
    }

    /**
     * Lowest priority lets every other listener set the spawn type and entity first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalized(MobSpawnEvent.FinalizeSpawn spawn) {
        MobSpawnType type = spawn.getSpawnType();
        // Remember command spawns so the join check lets them through.
        if (type == MobSpawnType.COMMAND) { COMMANDS.put(spawn.getEntity(), true); return; }
        // Spawn eggs and dispensers are let through here, so only the remaining spawn types reach
        // the city check.
        if (type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.DISPENSER) return;
        if (city(spawn.getEntity())) spawn.setSpawnCancelled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        // remove both tests for and clears the command mark. Entities loaded from disk and
        // anything in a client level skip the check entirely.
        if (COMMANDS.remove(event.getEntity()) != null || event.loadedFromDisk()
                || event.getLevel().f_46443_) return;
        // New server-side entities that were not spawned manually are kept out of the city.
        if (!EggSpawns87.manual(event.getEntity()) && city(event.getEntity()))
            event.setCanceled(true);
    }

    private Spawn101() { }
}
