/*
 * Stores in server saved data which crew and member hold each recruitable character, plus a set of
 * member names marked dead. Claims are keyed through key(), so characters sharing a family
 * collapse into one "character:" key and a single claim covers the whole family. reason() gives
 * callers a conflict message, claim() records a claim unless the member is dead or another member
 * holds it, and release() marks a member dead and drops their claims. seed() first prunes claims
 * whose team is missing or no longer lists the member, then claims characters for current crew
 * members in sorted order.
 */
package com.obtevan.demoniclegends.crew19525;

import com.obtevan.demoniclegends.update19521.SpawnData19521;
import com.obtevan.demoniclegends.update19522.WeaponRules19522;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.PlayerTeam;

/** Server-persisted unique recruitment claims of crews. */
public final class CrewLedger19525 extends SavedData {
    /**
     * The member name is compared against a team's member list in seed, and the crew name is used
     * to look that team up.
     */
    public record Claim(String crew, String member) {}

    public final Set<String> dead = new HashSet<>();
    /**
     * A TreeMap keeps character keys sorted, so claims are written to the tag in a stable order.
     */
    public final Map<String, Claim> claims = new TreeMap<>();

    public static CrewLedger19525 get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CrewLedger19525::load,
                CrewLedger19525::new,
                "newera_unique_crews19525");
    }

    /**
     * When family returns "x", the key is "character:x"; when it returns an empty string, the
     * entity name itself is the key.
     */
    public static String key(String entity) {
        String family = WeaponRules19522.family(entity);
        return family.isEmpty() ? entity : "character:" + family;
    }

    public static CrewLedger19525 load(CompoundTag tag) {
        CrewLedger19525 result = new CrewLedger19525();
        CompoundTag groups = tag.m_128469_("Claims");
        for (String k : groups.m_128431_()) {
            CompoundTag g = groups.m_128469_(k);
            result.claims.put(k, new Claim(g.m_128461_("Crew"), g.m_128461_("Member")));
        }
        // Dead members are saved as keys of a tag whose values are all true, so only the keys are
        // read back.
        CompoundTag dead = tag.m_128469_("Dead");
        result.dead.addAll(dead.m_128431_());
        return result;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag groups = new CompoundTag();
        claims.forEach((entity, claim) -> {
            CompoundTag g = new CompoundTag();
            g.m_128359_("Crew", claim.crew);
            g.m_128359_("Member", claim.member);
            groups.m_128365_(entity, g);
        });
        tag.m_128365_("Claims", groups);
        CompoundTag dead = new CompoundTag();
        this.dead.forEach(id -> dead.m_128379_(id, true));
        tag.m_128365_("Dead", dead);
        return tag;
    }

    public void release(String member) {
        dead.add(member);
        // Every claim held by this member goes, whatever character or crew it names.
        claims.entrySet().removeIf(e -> e.getValue().member.equals(member));
        m_77762_();
    }

    public String reason(String entity, String member, String crew) {
        Claim claim = claims.get(key(entity));
        // && binds tighter than ||, so the result is empty when there is no claim or when the same
        // member already holds it in the same crew; member A claiming in crew X and then asking
        // for crew Y gets the message.
        return claim == null || claim.member.equals(member) && claim.crew.equals(crew)
                ? ""
                : "This character already belongs to crew “" + claim.crew + "”. Only one crew may recruit them.";
    }

    public void claim(String entity, String member, String crew) {
        entity = key(entity);
        Claim existing = claims.get(entity);
        // A claim held by the same member in another crew is replaced, which moves it to the new
        // crew; dead members are ignored.
        if (dead.contains(member) || existing != null && !existing.member.equals(member)) return;
        Claim next = new Claim(crew, member);
        // Record equality compares both fields, so an identical claim leaves the data unmarked.
        if (!next.equals(existing)) {
            claims.put(entity, next);
            m_77762_();
        }
    }

    /** Removes orphaned claims, then claims characters of current crew members without overriding existing claims. */
    public void seed(MinecraftServer server) {
        ServerScoreboard board = server.m_129783_().m_6188_();
        SpawnData19521 roster = SpawnData19521.get(server);
        // The data is marked changed only when at least one stale claim was removed.
        if (claims.entrySet().removeIf(e -> {
            PlayerTeam team = board.m_83489_(e.getValue().crew);
            return team == null || !team.m_6809_().contains(e.getValue().member);
        })) m_77762_();
        List<PlayerTeam> crews = new ArrayList<>(board.m_83491_());
        // Teams are sorted by name and members alphabetically, so when two members map to the same
        // character, the first in that order wins and later ones are refused by claim.
        crews.sort(Comparator.comparing(PlayerTeam::m_5758_));
        for (PlayerTeam crew : crews) {
            if (!CrewUnique19525.isCrew(crew)) continue;
            List<String> members = new ArrayList<>(crew.m_6809_());
            Collections.sort(members);
            for (String member : members) {
                String entity = roster.entities.get(member);
                // Members without a roster entity, or whose entity CrewUnique19525.character
                // rejects, get no claim.
                if (entity != null && CrewUnique19525.character(entity)) claim(entity, member, crew.m_5758_());
            }
        }
    }

}
