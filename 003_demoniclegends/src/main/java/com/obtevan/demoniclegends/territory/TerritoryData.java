/*
 * Keeps the territory state for the server: crews with their members, native roster and claimed
 * chunks, plus chunk owners, pending invitations, running sieges and a registry of known NPCs. Two
 * indexes, owners (chunk to crew id) and membership (player to crew id), mirror each crew's own
 * claims and members, and every mutating method updates both sides together. A siege is opened by
 * contest, stepped by advance, and settled by conquer or conquer15, or dropped by interrupt.
 * m_7176_ writes everything except sieges into a tag. load rebuilds that tag, capping list sizes
 * and letting the first crew win any duplicate member or chunk.
 */
package com.obtevan.demoniclegends.territory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class TerritoryData extends SavedData {
    public static final int BASE = 15;
    /**
     * Claims allowed per person counted by people(); with 3 people a crew may hold 45 chunks.
     */
    public static final int PER_MEMBER = 15;
    /**
     * Number of advance calls with the killer inside the territory before a conquest completes.
     */
    public static final int CONQUEST_TICKS = 72000;

    /**
     * Compared by dimension string and chunk coordinates, which is what lets it key owners and
     * each crew's claims.
     */
    public record Chunk(String dimension, int x, int z) {}
    /**
     * Crews built with the public constructor use the captain's UUID as their id, so the captain
     * id also finds the crew in crews. nativeMembers is keyed by free-form strings, and nativeNpcs
     * marks which of those keys are NPCs.
     */
    public static final class Crew {
        public final UUID id;
        public final UUID captain;
        public String name;
        public String nativeTeam = "";
        public final LinkedHashMap<UUID, String> members = new LinkedHashMap<>();
        public final LinkedHashMap<String, String> nativeMembers = new LinkedHashMap<>();
        public final Set<String> nativeNpcs = new HashSet<>();
        public final LinkedHashSet<Chunk> claims = new LinkedHashSet<>();
        public Crew(UUID captain, String name, String captainName) {
            // The captain goes in first, so insertion order keeps the captain at the head of
            // members.
            this(captain, captain, name); members.put(captain, captainName);
        }
        /**
         * Used by load, where the id and the captain are read from the tag separately.
         */
        private Crew(UUID id, UUID captain, String name) {
            this.id = id; this.captain = captain; this.name = name;
        }

        // Members plus native roster entries that match no member by id or name.
        public int people() {
            // Matching is by id string or by lower-cased name. For example, members {A:"Bob"} with
            // native entries "bob" and "Eve" gives 2, since "bob" matches Bob by name.
            Set<String> known = new HashSet<>();
            Set<String> names = new HashSet<>();
            members.forEach((id, name) -> {
                known.add(id.toString()); names.add(name.toLowerCase(Locale.ROOT));
            });
            int extra = 0;
            for (String member : nativeMembers.keySet()) {
                if (!known.contains(member) && !names.contains(member.toLowerCase(Locale.ROOT))) extra++;
            }
            return members.size() + extra;
        }

        public int capacity() {
            // The floor of 1 keeps at least PER_MEMBER claims even when people() is 0.
            return PER_MEMBER * Math.max(1, people());
        }
    }

    /**
     * One attempt by killer against the crew whose id is territory. grace is spent only before the
     * killer first enters, and entered flips once they are inside.
     */
    public static final class Siege {
        public final UUID territory;
        public final UUID killer;
        public int progress;
        public int grace = 12000;
        public boolean entered;
        Siege(UUID territory, UUID killer) {this.territory = territory; this.killer = killer;}
    }

    /**
     * Insertion order fixes the order in which crews are saved and reloaded.
     */
    public final LinkedHashMap<UUID, Crew> crews = new LinkedHashMap<>();
    public final Map<Chunk, UUID> owners = new HashMap<>();
    public final Map<UUID, UUID> membership = new HashMap<>();
    public final Map<UUID, LinkedHashSet<UUID>> invitations = new HashMap<>();
    /**
     * Keyed by the defending crew's id, so a crew faces at most one siege and a new contest
     * replaces the old one.
     */
    public final Map<UUID, Siege> sieges = new LinkedHashMap<>();
    public final Map<UUID, String> knownNpcs = new HashMap<>();
    /**
     * Written only as a flag on knownNpcs entries, so an id here without a known name is not
     * saved.
     */
    public final Set<UUID> deadNpcs = new HashSet<>();

    public static TerritoryData get(ServerLevel level) {
        // load reads the stored entry named newera_territories, and the no-argument constructor
        // supplies the empty instance.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(TerritoryData::load, TerritoryData::new, "newera_territories");
    }
    /**
     * Yields null when the player is in no crew, because the null crew id finds nothing.
     */
    public Crew crew(UUID player) {return crews.get(membership.get(player));}
    public Crew at(Chunk chunk) {return crews.get(owners.get(chunk));}

    public Crew create(UUID captain, String captainName, String name) {
        // A player already in a crew gets that crew back, and the new name is ignored.
        Crew existing = crew(captain); if (existing != null) return existing;
        Crew crew = new Crew(captain, name, captainName); crews.put(crew.id, crew); membership.put(captain, crew.id);
        m_77762_(); return crew;
    }

    public boolean claim(Crew crew, Chunk chunk) {
        if (crew == null || owners.containsKey(chunk)) return false;
        // With 2 people, capacity is 30, so the 31st claim is refused; a chunk owned by anyone is
        // refused first.
        if (crew.claims.size() >= crew.capacity()) return false; crew.claims.add(chunk); owners.put(chunk, crew.id);
        m_77762_(); return true;
    }

    public boolean unclaim(Crew crew, Chunk chunk) {
        // Refused while the crew is under siege, so territory cannot be dropped mid-siege.
        if (crew == null || !crew.id.equals(owners.get(chunk)) || sieges.containsKey(crew.id)) return false;
        crew.claims.remove(chunk); owners.remove(chunk); m_77762_(); return true;
    }

    public boolean invite(Crew crew, UUID player) {
        // Members are capped at 128, and invites from several crews accumulate per player.
        if (crew == null || membership.containsKey(player) || crew.members.size() >= 128) return false;
        invitations.computeIfAbsent(player, p -> new LinkedHashSet<>()).add(crew.id);
        m_77762_(); return true;
    }

    public boolean accept(UUID player, String name, UUID crewId) {
        Crew crew = crews.get(crewId); LinkedHashSet<UUID> invites = invitations.get(player);
        // Requires an invite from this crew and rechecks the 128 cap, since others may have joined
        // after the invite.
        if (crew == null || membership.containsKey(player) || crew.members.size() >= 128 || invites == null || !invites.contains(crewId)) return false;
        crew.members.put(player, name); membership.put(player, crew.id);
        // Every pending invite for the player is dropped, not only the accepted one.
        invitations.remove(player);
        m_77762_(); return true;
    }

    public boolean removeMember(Crew crew, UUID player) {
        // The captain can never be removed.
        if (crew == null || player.equals(crew.captain) || !crew.members.containsKey(player)) return false;
        crew.members.remove(player); membership.remove(player); m_77762_(); return true;
    }

    public void contest(Crew defender, UUID killer) {
        // A crew with no claims cannot be contested, nor can its own member contest it. Any siege
        // already running for that defender restarts with fresh progress and grace.
        if (defender == null || defender.claims.isEmpty() || defender.members.containsKey(killer)) return;
        sieges.put(defender.id, new Siege(defender.id, killer)); m_77762_();
    }

    public void interrupt(UUID killer) {
        // Drops every siege started by this killer.
        if (sieges.values().removeIf(siege -> siege.killer.equals(killer))) m_77762_();
    }

    // Returns 1 when the conquest completes, 0 while it continues, -1 when the siege ends.
    public int advance(Siege siege, boolean alive, boolean inChunk, boolean inside) {
        Crew defender = crews.get(siege.territory);
        // The siege ends if the killer died or left the chunk, the defender vanished or lost all
        // claims, or the killer joined the defender.
        if (!alive || !inChunk || defender == null || defender.claims.isEmpty() || defender.members.containsKey(siege.killer)) {
            sieges.remove(siege.territory); return -1;
        }
        if (!inside) {
            // Before the first entry, each outside call uses one grace tick. With grace 12000,
            // 11999 calls return 0 and the 12000th ends the siege. Once entered, any outside call
            // ends it at once.
            if (!siege.entered && --siege.grace > 0) return 0;
            sieges.remove(siege.territory); return -1;
        }
        // Inside calls need not be consecutive. The siege stays registered after returning 1,
        // until conquer or conquer15 removes it.
        siege.entered = true; return ++siege.progress >= CONQUEST_TICKS ? 1 : 0;
    }

    public void conquer(Siege siege, Crew conqueror) {
        Crew defender = crews.get(siege.territory);
        if (defender == null || conqueror == null || conqueror == defender) return;
        // Moves every defender chunk, without checking the conqueror's capacity.
        for (Chunk chunk : defender.claims) { owners.put(chunk, conqueror.id); conqueror.claims.add(chunk); }
        defender.claims.clear(); sieges.remove(siege.territory); m_77762_();
    }

    /**
     * Moves up to 15 defender chunks within the 17 by 17 chunk square around center, nearest
     * first. This happens only while this exact siege is still registered, the conqueror's captain
     * is its killer, and center belongs to the defender. The method returns the number of chunks
     * moved.
     */
    public int conquer15(Siege siege, Crew conqueror, Chunk center) {
        if (siege == null || conqueror == null || sieges.get(siege.territory) != siege || !conqueror.captain.equals(siege.killer)) return 0;
        Crew defender = crews.get(siege.territory); if (defender == null || defender == conqueror || at(center) != defender) return 0;
        List<Chunk> nearby = new ArrayList<>();
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            Chunk candidate = new Chunk(center.dimension(), center.x() + dx, center.z() + dz);
            if (at(candidate) == defender) nearby.add(candidate);
        }
        // Squared distance orders the chunks, and x then z break ties. Around (0,0), (0,1) comes
        // before (1,0) because 0 < 1.
        nearby.sort(Comparator.comparingInt((Chunk c) -> (c.x() - center.x()) * (c.x() - center.x()) + (c.z() - center.z()) * (c.z() - center.z()))
                .thenComparingInt(Chunk::x).thenComparingInt(Chunk::z));
        int moved = 0;
        for (Chunk chunk : nearby) {
            if (moved >= 15) break;
            defender.claims.remove(chunk); conqueror.claims.add(chunk); owners.put(chunk, conqueror.id); moved++;
        }
        // When no chunk moved, the siege stays in place.
        if (moved > 0) { sieges.remove(siege.territory); m_77762_(); }
        return moved;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        // Version is written here but never read by load.
        tag.m_128405_("Version", 2);
        ListTag crewTags = new ListTag();
        for (Crew crew : crews.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", crew.id); entry.m_128362_("Captain", crew.captain); entry.m_128359_("Name", crew.name);
            entry.m_128359_("NativeTeam", crew.nativeTeam);
            ListTag nativePeople = new ListTag();
            for (var native_ : crew.nativeMembers.entrySet()) {
                CompoundTag value = new CompoundTag();
                value.m_128359_("Entry", native_.getKey()); value.m_128359_("Name", native_.getValue());
                // NPC status is stored as a flag on each roster entry instead of as a separate
                // list.
                value.m_128379_("Npc", crew.nativeNpcs.contains(native_.getKey())); nativePeople.add(value);
            }
            entry.m_128365_("NativeRoster", nativePeople);
            ListTag members = new ListTag();
            for (var member : crew.members.entrySet()) {
                CompoundTag m = new CompoundTag();
                m.m_128362_("Id", member.getKey()); m.m_128359_("Name", member.getValue()); members.add(m);
            }
            entry.m_128365_("Members", members);
            ListTag claims = new ListTag();
            for (Chunk chunk : crew.claims) {
                CompoundTag c = new CompoundTag();
                c.m_128359_("Dimension", chunk.dimension); c.m_128405_("X", chunk.x); c.m_128405_("Z", chunk.z); claims.add(c);
            }
            entry.m_128365_("Claims", claims); crewTags.add(entry);
        }
        tag.m_128365_("Crews", crewTags);
        ListTag pending = new ListTag();
        // Each player's invite set becomes one Player and Crew pair per crew.
        for (var player : invitations.entrySet()) for (UUID crewId : player.getValue()) {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Player", player.getKey()); value.m_128362_("Crew", crewId); pending.add(value);
        }
        tag.m_128365_("Invitations", pending);
        ListTag knownNpcTags = new ListTag();
        for (var npc : knownNpcs.entrySet()) {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Id", npc.getKey()); value.m_128359_("Name", npc.getValue());
            value.m_128379_("Dead", deadNpcs.contains(npc.getKey())); knownNpcTags.add(value);
        }
        tag.m_128365_("KnownNpcs", knownNpcTags);
        return tag;
    }

    public static TerritoryData load(CompoundTag tag) {
        TerritoryData data = new TerritoryData();
        // Type id 10 selects compound entries. The loops below cap crews at 4096, roster entries
        // at 4096, members at 128, claims at 200000, and invitations and NPCs at 100000.
        ListTag crewTags = tag.m_128437_("Crews", 10);
        for (int i = 0; i < crewTags.size() && i < 4096; i++) {
            CompoundTag entry = crewTags.m_128728_(i);
            // Entries lacking Id or Captain are skipped whole.
            if (!entry.m_128403_("Id") || !entry.m_128403_("Captain")) continue;
            Crew crew = new Crew(entry.m_128342_("Id"), entry.m_128342_("Captain"), entry.m_128461_("Name"));
            ListTag members = entry.m_128437_("Members", 10);
            crew.nativeTeam = entry.m_128461_("NativeTeam");
            ListTag nativePeople = entry.m_128437_("NativeRoster", 10);
            for (int j = 0; j < nativePeople.size() && j < 4096; j++) {
                CompoundTag native_ = nativePeople.m_128728_(j);
                String key = native_.m_128461_("Entry");
                // Blank keys and keys over 40 characters are dropped.
                if (key.length() <= 40 && !key.isBlank()) {
                    crew.nativeMembers.put(key, native_.m_128461_("Name"));
                    if (native_.m_128471_("Npc")) crew.nativeNpcs.add(key);
                }
            }
            for (int j = 0; j < members.size() && j < 128; j++) {
                CompoundTag member = members.m_128728_(j);
                if (member.m_128403_("Id")) {
                    UUID id = member.m_128342_("Id");
                    // A player already placed by an earlier crew is skipped, so the first crew in
                    // the list keeps them.
                    if (data.membership.containsKey(id)) continue;
                    crew.members.put(id, member.m_128461_("Name")); data.membership.put(id, crew.id);
                }
            }
            // A missing captain is re-added under the name "Captain", which overwrites any earlier
            // membership entry for that id.
            if (!crew.members.containsKey(crew.captain)) { crew.members.put(crew.captain, "Captain"); data.membership.put(crew.captain, crew.id); }
            ListTag claims = entry.m_128437_("Claims", 10);
            for (int j = 0; j < claims.size() && j < 200000; j++) {
                CompoundTag c = claims.m_128728_(j);
                Chunk chunk = new Chunk(c.m_128461_("Dimension"), c.m_128451_("X"), c.m_128451_("Z"));
                // The first crew to list a chunk keeps it.
                if (data.owners.containsKey(chunk)) continue;
                crew.claims.add(chunk); data.owners.put(chunk, crew.id);
            }
            data.crews.put(crew.id, crew);
        }
        ListTag pending = tag.m_128437_("Invitations", 10);
        for (int i = 0; i < pending.size() && i < 100000; i++) {
            CompoundTag value = pending.m_128728_(i);
            // Invites pointing to a crew that was not loaded are dropped, which is why crews are
            // read first.
            if (value.m_128403_("Player") && value.m_128403_("Crew") && data.crews.containsKey(value.m_128342_("Crew")))
                data.invitations.computeIfAbsent(value.m_128342_("Player"), id -> new LinkedHashSet<>()).add(value.m_128342_("Crew"));
        }
        ListTag names = tag.m_128437_("KnownNpcs", 10);
        // The dead flag is restored only for entries that carry an Id.
        for (int i = 0; i < names.size() && i < 100000; i++) { CompoundTag value = names.m_128728_(i); if (value.m_128403_("Id")) { UUID id = value.m_128342_("Id"); data.knownNpcs.put(id, value.m_128461_("Name")); if (value.m_128471_("Dead")) data.deadNpcs.add(id); } }
        return data;
    }
}
