/*
 * Maps a bounty to one of twenty tiers and names titles for each organization from four fixed
 * tracks, plus a celestial-only tier 21. tier() walks THRESHOLDS, automatic() turns a bounty into
 * the earned title, and of() builds a title after first asking Warlord131 for an override. slug()
 * normalises free text so find() can match a title by name or by id, and suggestions() lists those
 * slugs. display() chooses between an earned title and a granted one.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19871.Warlord131;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public final class RankPolicy89 {
    /**
     * Minimum bounty for each tier, indexed by tier minus one. Values must stay ascending, and the
     * array must stay as long as each track.
     */
    public static final long[] THRESHOLDS = {0, 10_000, 50_000, 100_000, 250_000, 500_000, 1_000_000,
            3_000_000, 7_500_000, 15_000_000, 30_000_000, 50_000_000, 100_000_000, 200_000_000,
            350_000_000, 500_000_000, 750_000_000, 1_500_000_000, 3_000_000_000L, 5_000_000_000L};

    /**
     * Each list is indexed by tier minus one. Map.of has no fixed iteration order, which matters
     * to find() only if two tracks share a slug.
     */
    public static final Map<String, List<String>> TRACKS = Map.of(
            "pirate", List.of("Deckhand", "Rookie Pirate", "Pirate Recruit", "Sea Raider", "Wanted Pirate",
                    "Notorious Pirate", "Pirate Fighter", "Pirate Captain", "Grand Line Pirate",
                    "Grand Line Veteran", "Rising Pirate Star", "Infamous Captain", "Supernova",
                    "New World Raider", "New World Captain", "New World Veteran", "Feared Pirate",
                    "Emperor Commander", "Emperor Candidate", "Emperor of the Sea"),
            "marine", List.of("Chore Boy", "Marine Cadet", "Seaman Recruit", "Seaman Apprentice", "Seaman First Class",
                    "Petty Officer", "Chief Petty Officer", "Master Chief Petty Officer", "Warrant Officer",
                    "Ensign", "Lieutenant Junior Grade", "Lieutenant", "Lieutenant Commander", "Commander",
                    "Captain", "Commodore", "Rear Admiral", "Vice Admiral", "Admiral", "Fleet Admiral"),
            "revolutionary", List.of("Revolutionary Recruit", "Revolutionary Cadet", "Freedom Fighter",
                    "Resistance Fighter", "Revolutionary Soldier", "Revolutionary Veteran", "Revolutionary Officer",
                    "Senior Revolutionary Officer", "Liberation Captain", "Revolutionary Captain", "Revolutionary Major",
                    "Revolutionary Colonel", "Revolutionary Brigadier", "Revolutionary General",
                    "Regional Revolutionary Commander", "Revolutionary Army Commander",
                    "Revolutionary Army Chief Commander", "Revolutionary Army Supreme General",
                    "Chief of Staff", "Supreme Commander"),
            "celestial", List.of("World Noble Descendant", "Junior World Noble", "World Noble", "Noble Aristocrat",
                    "High Aristocrat", "Celestial Overseer", "Celestial Enforcer", "World Government Overseer",
                    "Celestial Commander", "High Celestial Commander", "World Government Elite",
                    "Holy Knight Candidate", "Holy Knight Apprentice", "Holy Knight", "Senior Holy Knight",
                    "Elite Holy Knight", "Holy Knight Commander", "Supreme Commander of the Holy Knights",
                    "Gorosei Candidate", "Gorosei (Five Elders)"));

    /**
     * Record equality compares all three fields, which lets Ranks89 detect a changed title.
     */
    public record Title(String organization, int tier, String name) {
        public String id() {
            // Tier 21 has a fixed id, and other tiers are zero-padded: pirate tier 3 gives
            // pirate/rank_03, which is also used as the advancement path.
            return organization + "/" + (tier == 21 ? "king_of_the_world"
                    : String.format(Locale.ROOT, "rank_%02d", tier));
        }
    }

    /**
     * Counts the thresholds reached after the first one and returns a 1-based tier. A bounty of
     * 60_000 passes 10_000 and 50_000 but not 100_000, giving 3. Negative, NaN or infinite
     * bounties give 1, and 5_000_000_000 or more gives 20.
     */
    public static int tier(double bounty) {
        int tier = 0;
        while (tier + 1 < THRESHOLDS.length && Double.isFinite(bounty) && bounty >= THRESHOLDS[tier + 1]) tier++;
        return tier + 1;
    }

    public static Title automatic(String organization, double bounty) {
        List<String> track = TRACKS.get(organization);
        int tier = tier(bounty);
        // An unknown organization gives null, and this path never yields tier 21.
        return track == null ? null : new Title(organization, tier, track.get(tier - 1));
    }

    public static Title of(String organization, int tier) {
        Title warlord = Warlord131.warlordTitle(organization, tier);
        // A warlord title takes precedence over every track, even for organizations that are not
        // in TRACKS.
        if (warlord != null) return warlord;
        List<String> track = TRACKS.get(organization);
        // Tiers 1 to 20 are valid for every track, and 21 only for celestial. For example,
        // ("pirate", 21) and ("marine", 0) both return null.
        if (track == null || tier < 1 || tier > 20 && !organization.equals("celestial") || tier > 21) return null;
        return new Title(organization, tier, tier == 21 ? "King Of The World" : track.get(tier - 1));
    }

    public static String slug(String input) {
        // Each run of non-alphanumeric characters becomes one underscore, and underscores at
        // either end are trimmed. "Gorosei (Five Elders)" becomes gorosei_five_elders, and
        // pirate/rank_03 becomes pirate_rank_03.
        return input.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    public static Title find(String input) {
        // "gorosei" is a short alias for celestial tier 20, whose full slug is longer.
        String value = slug(input); if (value.equals("gorosei")) return of("celestial", 20);
        for (String org : TRACKS.keySet()) for (int tier = 1; tier <= 20; tier++) {
            Title title = of(org, tier);
            // Matches either the name or the id, so "Vice Admiral" and "marine/rank_18" both find
            // marine tier 18.
            if (slug(title.name()).equals(value) || slug(title.id()).equals(value)) return title;
        }
        return value.equals("king_of_the_world") ? of("celestial", 21) : null;
    }

    public static List<String> suggestions() {
        ArrayList<String> output = new ArrayList<>();
        // The TreeSet sorts the organizations so the order is stable. The result holds 4 × 20
        // slugs plus king_of_the_world, 81 entries in all.
        for (String org : new TreeSet<>(TRACKS.keySet()))
            for (int tier = 1; tier <= 20; tier++) output.add(slug(of(org, tier).name()));
        output.add("king_of_the_world");
        return output;
    }

    public static Title display(Title earned, Title granted) {
        // The grant wins unless both titles share an organization and the earned tier is strictly
        // higher. Earned pirate 7 beats granted pirate 5, but granted marine 3 beats earned pirate
        // 7, and equal tiers keep the grant.
        return granted == null ? earned : earned != null && earned.organization().equals(granted.organization())
                && earned.tier() > granted.tier() ? earned : granted;
    }

    private RankPolicy89() {
    }
}
