/*
 * Lists the 13 wind techniques with fixed stats and derives each move's key, clip name and lookup
 * by index.
 */
package com.obtevan.demoniclegends.wind;

import java.util.Locale;

public enum WindMove {
    GALE("Air Scooter", 45, 5, 12, 0L, 15.0, 24, 12.0F),
    SCYTHE("Gale Palm Barrage", 85, 8, 14, 100_000_000L, 25.0, 48, 35.0F),
    FANG("Vacuum Spear", 100, 10, 12, 250_000_000L, 30.0, 32, 40.0F),
    ROAR("Breath of the Storm", 135, 13, 10, 400_000_000L, 25.0, 64, 55.0F),
    GRASP("Cyclone Snare", 150, 18, 9, 600_000_000L, 30.0, 120, 45.0F),
    ZEPHYR("Zephyr Blade", 150, 30, 8, 800_000_000L, 20.0, 24, 0.0F),
    SCAR("Crescent Gale", 170, 18, 8, 1_000_000_000L, 35.0, 52, 70.0F),
    DRAGON("Serpent of the Gale", 190, 22, 9, 1_250_000_000L, 35.0, 92, 75.0F),
    COLLAPSE("Vacuum Crush", 180, 20, 8, 1_500_000_000L, 18.0, 54, 60.0F),
    REVERSAL("Four Winds Reversal", 145, 22, 5, 1_750_000_000L, 30.0, 24, 70.0F),
    JUDGMENT("Heaven's Tempest", 260, 30, 6, 2_000_000_000L, 40.0, 110, 100.0F),
    DOMINION("Eye of the Hurricane", 240, 40, 5, 2_500_000_000L, 20.0, 28, 24.0F),
    CATACLYSM("Great Storm Mandala", 380, 55, 3, 3_000_000_000L, 40.0, 190, 140.0F);

    public final String title;
    public final int cost, cooldown, weight, duration;
    public final long bounty;
    public final double range;
    public final float cap;
    /**
     * cooldown is given in seconds and stored in ticks at 20 per second, so GALE's 5 becomes 100.
     * The other values are stored as given.
     */
    WindMove(String title, int cost, int cooldown, int weight, long bounty, double range, int duration, float cap) {
        this.title = title; this.cost = cost; this.cooldown = cooldown * 20; this.weight = weight; this.bounty = bounty;
        this.range = range; this.duration = duration; this.cap = cap;
    }
    /**
     * For example, GALE gives "WindReady183_GALE".
     */
    public String key() { return "WindReady183_" + name(); }
    /**
     * floorMod wraps any index into range: 13 gives GALE and -1 gives CATACLYSM.
     */
    public static WindMove at(int index) { return values()[Math.floorMod(index, values().length)]; }
    /**
     * For example, SCAR gives "wind_scar".
     */
    public String clip() { return "wind_" + name().toLowerCase(Locale.ROOT); }
}
