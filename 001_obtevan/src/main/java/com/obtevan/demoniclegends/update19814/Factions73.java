/*
 * Tracks which of three organizations (pirate, marine, revolutionary) a player belongs to and
 * drives a token-checked prompt for choosing one. open creates a Session with a random token and
 * an expiry and hands the token to Network73.prompt; choose accepts a reply only if that token,
 * the expiry and every other check pass, then stores the faction under KEY in the compound from
 * saved. SESSIONS is a static map keyed by player UUID and shared by open, choose, tick and
 * logout. tick and login reopen the prompt while chosen is empty, and clone carries the stored
 * choice over to the new player entity.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.update19815.Content74;
import com.obtevan.demoniclegends.update19830.Faction89;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Factions73 {
    public static final String KEY = "NewEraOrganization19814";
    /**
     * Holds at most one pending Session per player UUID, and a new open replaces the old entry, so
     * an older token stops matching. Entries are removed only by a successful choose and on
     * logout, not when they expire.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * token must match the client's reply, until is the m_46467_ value after which replies are
     * refused, and change marks a session started through change rather than the first-time path.
     */
    private record Session(UUID token, long until, boolean change) {
    }

    /**
     * Returns the child compound under Player.PERSISTED_NBT_TAG, creating an empty one on first
     * access so callers can write into it directly.
     */
    public static CompoundTag saved(Player player) {
        CompoundTag forge = player.getPersistentData();
        if (!forge.m_128441_(Player.PERSISTED_NBT_TAG)) {
            forge.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        return forge.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    public static String chosen(Player player) {
        return Faction89.chosen(player);
    }

    public static void open(ServerPlayer player) {
        open(player, false);
    }

    public static void change(ServerPlayer player) {
        if (player.m_7500_()) {
            open(player, true);
        }
    }

    private static void open(ServerPlayer player, boolean changed) {
        // Opens nothing when Faction89 offers no selectable factions, when a first-time open finds
        // a faction already chosen, or when a change open fails the m_7500_ check.
        if (Faction89.selectable(player).isEmpty() || (!changed && !chosen(player).isEmpty())
                || (changed && !player.m_7500_())) {
            return;
        }
        // Expiry is 12000 added to the current m_46467_ value: opened at 1000, the token is
        // accepted through 13000 and refused from 13001.
        Session session = new Session(UUID.randomUUID(), player.m_9236_().m_46467_() + 12000L, changed);
        SESSIONS.put(player.m_20148_(), session);
        Network73.prompt(player, session.token());
    }

    public static void choose(ServerPlayer player, String faction, UUID token) {
        Session session = SESSIONS.get(player.m_20148_());
        // Every failed check returns silently and leaves the session in place. A reply is refused
        // for a missing session, a mismatched or expired token, a player failing m_6084_ or
        // passing m_5833_, an empty selection, a first-time session when a faction is already
        // chosen, a change session without m_7500_ or without an ORGANIZATION_CHANGER found by
        // m_36063_, or a name outside the three fixed factions.
        if (session == null || !session.token().equals(token) || session.until() < player.m_9236_().m_46467_()
                || !player.m_6084_() || player.m_5833_() || Faction89.selectable(player).isEmpty()
                || (!session.change() && !chosen(player).isEmpty())
                || (session.change() && (!player.m_7500_()
                || !player.m_150109_().m_36063_(new ItemStack(Content74.ORGANIZATION_CHANGER.get()))))
                || !Set.of("pirate", "marine", "revolutionary").contains(faction)) {
            return;
        }
        // The session is removed before the faction is saved, so the same token cannot make a
        // second choice.
        SESSIONS.remove(player.m_20148_());
        saved(player).m_128359_(KEY, faction);
        tags(player, faction);
        player.m_5661_(Component.m_237113_("Organization chosen: " + faction), false);
        Network73.prompt(player, new UUID(0L, 0L));
    }

    /** Clears the faction tags on the player; membership itself is stored under KEY. */
    public static void tags(Player player, String faction) {
        // All three flags are written false on each call, so the repeated calls from tick, login
        // and respawn always leave the same state.
        for (String tag : new String[] { "Pirate", "Marine", "Revolutionary" }) {
            player.getPersistentData().m_128379_(tag, false);
        }
    }

    /**
     * Explicit persistent flags win, checked in the order Marine, Revolutionary, Pirate, so an
     * entity flagged both Marine and Pirate counts as marine. Otherwise the m_135815_ string of
     * the entity type's key is matched; for example prime_garp_boss starts with prime_garp and
     * yields marine. An empty result means no organization.
     */
    public static String npc(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_("Marine")) {
            return "marine";
        }
        if (data.m_128471_("Revolutionary")) {
            return "revolutionary";
        }
        if (data.m_128471_("Pirate")) {
            return "pirate";
        }
        String id = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        if (id.contains("marine") || Set.of("akainu", "kizaru", "aokiji", "fujitora", "ryokugyu",
                "sengoku", "garp", "prime_garp").stream().anyMatch(id::startsWith)) {
            return "marine";
        }
        // Checked only after the marine tests, so a path containing both marine and revolution
        // resolves to marine.
        if (id.contains("revolution") || id.equals("dragon") || id.startsWith("monkey_d_dragon")
                || id.startsWith("sabo") || id.contains("ivankov")) {
            return "revolutionary";
        }
        return id.contains("pirate") ? "pirate" : "";
    }

    public static boolean friendly(Entity viewer, Entity candidate) {
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        if (event.getNewTarget() != null && friendly(event.getEntity(), event.getNewTarget())) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            String faction = chosen(player);
            // Players with a faction get their flags rewritten on every 20th f_19797_ value.
            // Players without one are prompted on every 40th value, but only when they have no
            // session or their session has expired, so a prompt whose token is still valid is not
            // replaced.
            if (!faction.isEmpty() && player.f_19797_ % 20 == 0) {
                tags(player, faction);
            } else if (faction.isEmpty() && player.f_19797_ % 40 == 0 && (!SESSIONS.containsKey(player.m_20148_())
                    || SESSIONS.get(player.m_20148_()).until() < player.m_9236_().m_46467_())) {
                open(player);
            }
            return;
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            String faction = chosen(player);
            if (!faction.isEmpty()) {
                tags(player, faction);
            } else {
                open(player);
            }
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Flags are rewritten even when the faction is empty, and open returns early by itself
            // if a faction is already chosen.
            tags(player, chosen(player));
            open(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The original entity's choice is copied into the new entity's saved compound; an empty
        // choice writes nothing.
        String faction = chosen(event.getOriginal());
        if (!faction.isEmpty()) {
            saved(event.getEntity()).m_128359_(KEY, faction);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the session on logout keeps departed players out of the static map and ends
        // their token.
        SESSIONS.remove(event.getEntity().m_20148_());
    }
}
