/*
 * Lists each Fenrir technique with its title, energy cost, cooldown, allowed forms, animation clip
 * and duration, plus helpers that cycle through moves and scale energy.
 */
package com.obtevan.demoniclegends.fenrir;

public enum FenrirMove {
    BEAST("Fenrir Full Beast Transformation", 25, 15, 5, "transform", 40),
    FANG("Savage Fang", 12, 5, 4, "bite", 18),
    CLAW("Ragnarok Claw", 18, 8, 4, "claw_left", 24),
    BINDING("Tyr's Binding", 25, 16, 5, "binding", 28),
    POUNCE("Devouring Pounce", 22, 10, 4, "pounce", 44),
    HOWL("Eclipse Howl", 25, 18, 4, "howl", 88),
    JAWS("Jaws of the World-Ender", 30, 16, 4, "jaws", 50),
    SHATTER("Gleipnir Shatter", 30, 25, 4, "rage", 48),
    CHARGE("Moon Breaker Charge", 180, 20, 4, "moon_windup", 140),
    STORM("Fenrir's Storm", 35, 22, 4, "storm", 124),
    ULTIMATE("Ragnarok: Devour the Sun", 50, 60, 4, "sun_beam", 124);

    public final String title;
    public final String clip;
    public final int cost, cooldown, forms, duration;

    FenrirMove(String title, int cost, int cooldown, int forms, String clip, int duration) {
        this.title = title;
        this.cost = cost;
        // Cooldown is given in seconds and stored in ticks, so 15 becomes 300.
        this.cooldown = cooldown * 20;
        this.forms = forms;
        this.clip = clip;
        this.duration = duration;
    }

    /**
     * Forms is a bit mask: 4 allows only form 2, and 5 allows forms 0 and 2.
     */
    public boolean supports(int form) {
        return (forms & (1 << form)) != 0;
    }

    public String key() {
        return "FenrirReady173_" + name();
    }

    public static FenrirMove at(int index) {
        var moves = values();
        // Wraps both ways over the 11 moves, so -1 gives ULTIMATE and 11 gives BEAST.
        return moves[Math.floorMod(index, moves.length)];
    }

    /**
     * Upgrade is at least 1 and maximum at least 0; 200 and 1.5 give 3.0.
     */
    public static double energy(double maximum, double upgrade) {
        return Math.max(0.0, maximum) * Math.max(1.0, upgrade) / 100.0;
    }
}
