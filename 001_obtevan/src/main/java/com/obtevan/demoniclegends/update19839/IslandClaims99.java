/*
 * Merges land claims of one owner that lie on the same atlas island into a single island-bound
 * domain. assigned finds a domain's island, from its stored id or from its anchor and chunk
 * centres. covers and foreign answer point and conflict questions against that island. migrate
 * groups domains by island key and merges each group that has a single owner and no other owner's
 * claim on the island.
 */
package com.obtevan.demoniclegends.update19839;

import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Combines claims of one owner on the same island into one island domain. */
public final class IslandClaims99 {
    public static WorldAtlas76.Site assigned(Domains76.Domain domain) {
        // A stored island id must name a claimable site in the domain's own dimension, otherwise
        // the domain has no island and its chunks are not consulted.
        if (domain.island != null && !domain.island.isBlank()) {WorldAtlas76.Site site = IslandPolicy99.site(domain.island); return site != null && site.dimension().equals(domain.dimension) ? site : null;}
        WorldAtlas76.Site result = IslandPolicy99.at(domain.dimension, domain.x, domain.z);
        // Each chunk is tested at its centre, e.g. cx=3 gives x=56. Chunks outside every site are
        // ignored, but two different sites make the domain ambiguous, so the result is null.
        for (long key : domain.chunks) {WorldAtlas76.Site site = IslandPolicy99.at(domain.dimension, (Domains76.cx(key) << 4) + 8, (Domains76.cz(key) << 4) + 8); if (site != null) {if (result != null && !result.id().equals(site.id())) return null; result = site;}}
        return result;
    }

    public static boolean covers(Domains76.Domain domain, String dimension, int x, int z) {
        if (!domain.dimension.equals(dimension)) return false;
        WorldAtlas76.Site site = domain.island == null ? null : IslandPolicy99.site(domain.island);
        // Because && binds tighter than ||, listed chunks count even without an island. floorDiv
        // puts x=-1 in chunk -1, not 0.
        return site != null && site.dimension().equals(dimension) && IslandPolicy99.contains(site, x, z) || domain.chunks.contains(Domains76.key(Math.floorDiv(x, 16), Math.floorDiv(z, 16)));
    }

    /**
     * True when a domain of another owner either resolves to this site or has a chunk whose
     * 16-block square overlaps the site's box. The long casts keep x plus width from overflowing.
     */
    public static boolean foreign(Collection<Domains76.Domain> all, WorldAtlas76.Site site, String owner) {
        for (Domains76.Domain other : all) {
            WorldAtlas76.Site otherSite = assigned(other);
            if (otherSite != null && otherSite.dimension().equals(site.dimension()) && otherSite.id().equals(site.id()) && !other.owner.equals(owner)) return true;
            for (long key : other.chunks) {
                int x = Domains76.cx(key) << 4, z = Domains76.cz(key) << 4;
                if (other.dimension.equals(site.dimension()) && !other.owner.equals(owner) && x < (long)site.x() + site.width() && x + 15 >= site.x() && z < (long)site.z() + site.depth() && z + 15 >= site.z()) return true;
            }
        }
        return false;
    }

    /**
     * A saturating sum with negatives read as zero. Examples: add(-3, 7) is 7, and
     * add(Long.MAX_VALUE - 5, 10) is Long.MAX_VALUE.
     */
    public static long add(long left, long right) {return right > 0 && left > Long.MAX_VALUE - right ? Long.MAX_VALUE : Math.max(0, left) + Math.max(0, right);}

    /** Merges same-owner domains on one island; a flagged domain is kept as the merged one. */
    public static int migrate(LinkedHashMap<String, Domains76.Domain> all, Predicate<String> built, Consumer<Domains76.Domain> hide, Consumer<Domains76.Domain> remove) {
        Map<String, List<Domains76.Domain>> groups = new LinkedHashMap<>();
        // Domains in dimensions the built predicate rejects, or with no resolvable site, are never
        // grouped and so never merged.
        for (Domains76.Domain domain : all.values()) {if (!built.test(domain.dimension)) continue; WorldAtlas76.Site site = assigned(domain); if (site != null) groups.computeIfAbsent(IslandPolicy99.key(site.dimension(), site.id()), key -> new ArrayList<>()).add(domain);}
        int done = 0;
        for (List<Domains76.Domain> group : groups.values()) {
            Set<String> owners = new HashSet<>(); for (var domain : group) owners.add(domain.owner);
            // Groups with several owners are skipped, as is a lone domain already bound to an
            // island. A lone unbound domain still passes, gets its island set below and is
            // counted.
            if (owners.size() != 1 || group.size() == 1 && group.get(0).island != null && !group.get(0).island.isBlank()) continue;
            // List.sort is stable, so flagged domains come first in their map order, and the first
            // one becomes the winner.
            group.sort(Comparator.comparing(domain -> !domain.flag)); Domains76.Domain winner = group.get(0); WorldAtlas76.Site site = assigned(winner);
            if (foreign(all.values(), site, winner.owner)) continue;
            // hide is called for every group member, the winner included, before any field
            // changes.
            for (Domains76.Domain domain : group) hide.accept(domain);
            winner.island = site.id();
            for (int i = 1; i < group.size(); i++) {
                Domains76.Domain old = group.get(i); winner.chunks.addAll(old.chunks); winner.allowed.addAll(old.allowed); winner.treasury = add(winner.treasury, old.treasury);
                // Permissions survive only if every merged domain allows them, while guard is kept
                // if any had it. A flagged winner's reserve is forced to zero.
                winner.upkeep = Math.max(winner.upkeep, old.upkeep); winner.reserve = winner.flag ? 0 : Math.max(winner.reserve, old.reserve); winner.visitors &= old.visitors; winner.build &= old.build; winner.pvp &= old.pvp; winner.guard |= old.guard;
                // A flagged loser goes to remove unless the winner is flagged at the same x, y and
                // z. Every loser leaves the map whether or not it was flagged.
                if (old.flag && (!winner.flag || old.x != winner.x || old.y != winner.y || old.z != winner.z)) remove.accept(old); all.remove(old.id);
            }
            done++;
        }
        // The count is the number of island groups bound or merged, not the number of domains
        // removed.
        return done;
    }
    private IslandClaims99() {}
}
