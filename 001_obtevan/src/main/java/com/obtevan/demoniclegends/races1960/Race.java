/*
 * Lists the nine playable races, each with a string id, title, description and color. It also
 * gives lookup by id and two per-race rules: whether a race reads poneglyphs and which technique
 * code is native to it. RaceEvents.migrate maps those codes back to races.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.Optional;

public enum Race {
    HUMAN("human", "Human", "A free beginning. No racial bonuses.", 0xffbea783),
    THREE_EYE("three_eye", "Three Eye Tribe", "Decipher Road Poneglyphs with your third eye.", 0xffb88bda),
    SKYPIEAN("skypiean", "Skypiean",
        "White wings and 10% faster movement.", 0xff91d9ea),
    LUNARIAN("lunarian", "Lunarian",
        "Fire techniques, resilience and short flight: 2 seconds, rising to 7 seconds at 5B bounty.",
        0xfff09a59),
    CELESTIAL("celestial", "Celestial Dragon", "Native admiral summons. Bounty remains enabled.",
        0xffe4cd80),
    FISHMAN("fishman", "Fishman", "Native Fishman karate, strength, swimming and water breathing.",
        0xff69b9cf),
    MINK("mink", "Mink", "Animal ears and tail. White fur, claws and stronger movement at night.",
        0xffd9bb92),
    GIANT("giant", "Giant", "Native giant size, reach, speed and heavy techniques.", 0xff9fbf95),
    CYBORG("cyborg", "Cyborg", "Native mechanical weapons, laser and reinforced armor.", 0xff8aaebf);

    /**
     * id is the key used by find and by RaceEvents.choose; title appears in the chosen-race
     * message.
     */
    public final String id, title, description;
    public final int color;

    Race(String id, String title, String description, int color) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.color = color;
    }

    public static Optional<Race> parse(String id) {
        // Empty for null or unknown ids, because find returns null for both.
        return Optional.ofNullable(find(id));
    }

    public static Race find(String id) {
        if (id == null) return null;
        // Matching is exact and case-sensitive, so "Human" gives null. Each case repeats a
        // constant's id, so a new race also needs a case here.
        return switch (id) {
            case "human" -> HUMAN;
            case "three_eye" -> THREE_EYE;
            case "skypiean" -> SKYPIEAN;
            case "lunarian" -> LUNARIAN;
            case "celestial" -> CELESTIAL;
            case "fishman" -> FISHMAN;
            case "mink" -> MINK;
            case "giant" -> GIANT;
            case "cyborg" -> CYBORG;
            default -> null;
        };
    }

    public boolean readsPoneglyph() {
        // Only THREE_EYE returns true, and PoneglyphPolicy.mayRead depends on it.
        return this == THREE_EYE;
    }

    public int nativeTechnique() {
        // CYBORG gives 13, FISHMAN 7, LUNARIAN 9, GIANT 10 and CELESTIAL 12; every other race
        // gives 0. RaceEvents.migrate inverts exactly these codes.
        return this == CYBORG ? 13 : this == FISHMAN ? 7 : this == LUNARIAN ? 9
            : this == GIANT ? 10 : this == CELESTIAL ? 12 : 0;
    }
}
