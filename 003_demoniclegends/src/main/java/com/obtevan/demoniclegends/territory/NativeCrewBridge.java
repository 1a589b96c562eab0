/*
 * Links each crew in TerritoryData to a scoreboard team stored as its nativeTeam string, so that
 * team membership counts as crew membership. crew resolves an entity by direct data lookup first
 * and then through its team. bind sets nativeTeam from the captain's current team. remember
 * records the names of supported mob NPCs. sync walks every crew: it refreshes member names,
 * rebinds online captains and rebuilds nativeMembers and nativeNpcs from the team's entries. Each
 * method calls data.m_77762_() only when it actually changed something.
 */
package com.obtevan.demoniclegends.territory;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.registries.ForgeRegistries;

public final class NativeCrewBridge {
    public static boolean supported(Entity entity) {
        // Only a Mob whose entity type is registered under one of the three namespaces qualifies;
        // a type with no registry key is rejected.
        if (!(entity instanceof Mob)) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && Set.of("minepiece", "voidcentury", "demoniclegends").contains(id.m_135827_());
    }

    private static String entry(Entity entity) {
        // Players are looked up by profile name and other entities by m_20149_. sync relies on
        // this split, treating entries that parse as UUIDs as NPCs.
        return entity instanceof ServerPlayer p ? p.m_36316_().getName() : entity.m_20149_();
    }

    public static TerritoryData.Crew crew(TerritoryData data, Entity entity) {
        if (entity == null) return null;
        TerritoryData.Crew direct = data.crew(entity.m_20148_());
        if (direct != null) return direct;
        // Non-player entities that are not supported never match through a team. Returns null for
        // a null entity, for no team, or when no crew is bound to that team.
        if (!(entity instanceof ServerPlayer) && !supported(entity)) return null;

        PlayerTeam team = entity.m_9236_().m_6188_().m_83500_(entry(entity));
        if (team == null) return null;
        for (TerritoryData.Crew c : data.crews.values()) if (team.m_5758_().equals(c.nativeTeam)) return c;
        return null;
    }

    public static void bind(TerritoryData data, TerritoryData.Crew crew, ServerPlayer player) {
        // Only the crew's own captain can rebind it.
        if (crew == null || !crew.captain.equals(player.m_20148_())) return;
        PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
        // A captain with no team yields an empty name, and storing it unbinds the crew. For
        // example, if the captain leaves team "Red", nativeTeam becomes "", and the next sync
        // empties the native roster.
        String name = team == null ? "" : team.m_5758_();
        if (!name.isEmpty()) {
            // A non-empty team already bound to another crew is left alone, so bind never gives
            // two crews the same team.
            for (TerritoryData.Crew other : data.crews.values())
                if (other != crew && name.equals(other.nativeTeam)) return;
        }
        if (!crew.nativeTeam.equals(name)) {
            crew.nativeTeam = name;
            data.m_77762_();
        }
    }

    public static void remember(TerritoryData data, Entity entity) {
        if (!supported(entity)) return;
        String name = entity.m_7755_().getString();
        // Map.put returns the previous name, or null for a new id, and name.equals(null) is false,
        // so a first sighting counts as a change.
        boolean changed = !name.equals(data.knownNpcs.put(entity.m_20148_(), name));
        // Seeing the entity again clears its dead mark.
        boolean revived = data.deadNpcs.remove(entity.m_20148_());
        if (changed || revived) data.m_77762_();
    }

    public static void sync(TerritoryData data, MinecraftServer server) {
        for (TerritoryData.Crew crew : data.crews.values()) {
            for (var member : crew.members.entrySet()) {
                ServerPlayer online = server.m_6846_().m_11259_(member.getKey());
                // Offline members keep their stored name.
                if (online != null && !member.getValue().equals(online.m_36316_().getName())) {
                    member.setValue(online.m_36316_().getName());
                    data.m_77762_();
                }
            }
            ServerPlayer captain = server.m_6846_().m_11259_(crew.captain);
            if (captain != null) bind(data, crew, captain);

            // With an empty nativeTeam the team stays null, so the roster built below is empty and
            // any stored native members are cleared.
            PlayerTeam team = crew.nativeTeam.isEmpty() ? null : server.m_129783_().m_6188_().m_83489_(crew.nativeTeam);
            Map<String, String> roster = new LinkedHashMap<>();
            Set<String> proxies = new HashSet<>();
            if (team != null) {
                for (String entry : team.m_6809_()) {
                    // At most 4096 entries are read; later team entries are ignored.
                    if (roster.size() >= 4096) break;
                    UUID id = null;
                    try {
                        id = UUID.fromString(entry);
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (id == null) {
                        // Plain player names; skip ones already listed as members of another crew
                        if (!entry.matches("[A-Za-z0-9_]{1,16}")) continue;
                        // The match ignores case, so "Bob" on the team is skipped if another crew
                        // already lists "bob".
                        boolean claimed = false;
                        for (TerritoryData.Crew other : data.crews.values())
                            if (other != crew && other.members.values().stream().anyMatch(name -> name.equalsIgnoreCase(entry))) {
                                claimed = true;
                                break;
                            }
                        if (!claimed) roster.put(entry, entry);
                    } else {
                        // UUID entries are NPCs; refresh their record if loaded, then list them while not dead
                        for (ServerLevel level : server.m_129785_()) {
                            // The search stops at the first level holding the id. The record is
                            // refreshed only when alive.m_6084_() holds.
                            Entity alive = level.m_8791_(id);
                            if (alive != null) {
                                if (alive.m_6084_()) remember(data, alive);
                                break;
                            }
                        }
                        // An NPC never passed to remember is left out even when it is on the team.
                        // Listed NPCs show their stored name and are also put in proxies.
                        if (data.knownNpcs.containsKey(id) && !data.deadNpcs.contains(id)) {
                            roster.put(entry, data.knownNpcs.get(id));
                            proxies.add(entry);
                        }
                    }
                }
            }
            // Map.equals ignores order, so a team whose entries are only reordered does not
            // trigger a rewrite or a m_77762_ call.
            if (!roster.equals(crew.nativeMembers) || !proxies.equals(crew.nativeNpcs)) {
                crew.nativeMembers.clear();
                crew.nativeMembers.putAll(roster);
                crew.nativeNpcs.clear();
                crew.nativeNpcs.addAll(proxies);
                data.m_77762_();
            }
        }
    }

    private NativeCrewBridge() {
    }
}
