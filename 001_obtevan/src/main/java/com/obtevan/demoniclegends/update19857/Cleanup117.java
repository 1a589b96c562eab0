/*
 * Handles entities whose registry namespace is "minepiece" in two groups: the ten short-lived
 * paths in TEMP, and the debris pair "rubble" and "rock_fragment". quiet intercepts "kill @s" run
 * by a temporary entity on a server level and calls m_146870_ on that entity directly. Debris is
 * screened through a per-level DebrisLedger112 when it joins and on every living tick, and it is
 * dropped from the ledger when it leaves. Unloading a level discards that level's whole ledger.
 * The persistent BORN tag keeps the game time of an entity's first admission, so later checks pass
 * the ledger the same birth time.
 */
package com.obtevan.demoniclegends.update19857;

import com.obtevan.demoniclegends.update19852.DebrisLedger112;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Cleanup of temporary native entities and rubble debris. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Cleanup117 {
    private static final Set<String> TEMP = Set.of(
            "entity_ball", "entity_flame_ball", "entity_ice_ball", "entity_bird",
            "entity_note", "projectile_slash", "rubble", "rock_fragment", "tornado", "pad");
    /**
     * Keys are weak, so a level referenced nowhere else can be collected. unload also removes
     * entries explicitly.
     */
    private static final Map<ServerLevel, DebrisLedger112> RUBBLE = new WeakHashMap<>();
    private static final String BORN = "NativeDebrisBorn19857";

    /**
     * Yields the path only for the minepiece namespace, so minepiece:rubble gives "rubble" and
     * minecraft:zombie gives "". A null entity or an unregistered type also gives "", which
     * matches neither TEMP nor the debris names.
     */
    public static String id(Entity entity) {
        ResourceLocation key = entity == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key != null && key.m_135827_().equals("minepiece") ? key.m_135815_() : "";
    }

    public static boolean temporary(Entity entity) { return TEMP.contains(id(entity)); }
    public static boolean debris(Entity entity) {
        String value = id(entity);
        return value.equals("rubble") || value.equals("rock_fragment");
    }

    public static boolean quiet(CommandSourceStack source, String command) {
        Entity entity = source.m_81373_();
        // Accepts the command with or without a leading slash. Because temporary(null) is false, a
        // source with no entity returns false before m_9236_ is reached, and nothing is changed.
        if (!(command.equals("kill @s") || command.equals("/kill @s"))
                || !temporary(entity) || !(entity.m_9236_() instanceof ServerLevel)) return false;
        entity.m_146870_();
        return true;
    }

    private static DebrisLedger112 ledger(ServerLevel level) {
        return RUBBLE.computeIfAbsent(level, key -> new DebrisLedger112());
    }

    /**
     * Non-finite coordinates are rejected before the ledger is consulted. BORN is written only
     * after the ledger accepts, so a rejected entity stays untagged and is treated as new on its
     * next check.
     */
    private static boolean admit(Entity entity, ServerLevel level) {
        CompoundTag tag = entity.getPersistentData();
        long now = level.m_46467_();
        // On first sight the birth time equals now; afterwards the stored value is reused.
        long born = tag.m_128441_(BORN) ? tag.m_128454_(BORN) : now;
        if (!Double.isFinite(entity.m_20185_() + entity.m_20186_() + entity.m_20189_())) return false;
        if (!ledger(level).admit(entity.m_20148_(), entity.m_146902_().m_45588_(), now, born)) return false;
        if (!tag.m_128441_(BORN)) tag.m_128356_(BORN, now);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        // Skips joins that a higher-priority handler already canceled, and all client levels.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        if (debris(event.getEntity()) && !admit(event.getEntity(), level)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!debris(entity) || !(entity.m_9236_() instanceof ServerLevel level)) return;
        // admit runs again on every tick, using the stored BORN. Failing it, or failing the
        // ledger's live check at the current game time, removes the UUID from the ledger, calls
        // m_146870_ and cancels the tick.
        if (!admit(entity, level) || !ledger(level).live(entity.m_20148_(), level.m_46467_())) {
            ledger(level).remove(entity.m_20148_());
            entity.m_146870_();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && debris(event.getEntity())) {
            // Uses get instead of ledger() so a leaving entity never creates an empty ledger.
            DebrisLedger112 value = RUBBLE.get(level);
            if (value != null) value.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) { RUBBLE.remove(event.getLevel()); }

    private Cleanup117() {}
}
