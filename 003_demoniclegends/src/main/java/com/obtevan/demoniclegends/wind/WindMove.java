/*
 * Lists the wind moves in slot order with fixed tuning numbers; the constructor takes bounty
 * before range and duration, so each constant's columns read title, cost, cooldown in seconds,
 * weight, bounty, range, duration, cap.
 */
package com.obtevan.demoniclegends.wind;

import java.util.Locale;

public enum WindMove {
    GALE("Gale Step", 45, 5, 12, 0, 15, 24, 12.0F),
    SCYTHE("Wind Scythe Barrage", 85, 8, 14, 100_000_000, 25, 48, 35.0F),
    FANG("Vacuum Fang", 100, 10, 12, 250_000_000, 30, 32, 40.0F),
    ROAR("Sky Dragon Roar", 135, 13, 10, 400_000_000, 25, 64, 55.0F),
    GRASP("Hurricane Grasp", 150, 18, 9, 600_000_000, 30, 120, 45.0F),
    ZEPHYR("Spirit of Zephyr", 150, 30, 8, 800_000_000, 20, 24, 0.0F),
    SCAR("Wind Scar", 170, 18, 8, 1_000_000_000, 35, 52, 70.0F),
    DRAGON("Storm Dragon", 190, 22, 9, 1_250_000_000, 35, 92, 75.0F),
    COLLAPSE("Atmospheric Collapse", 180, 20, 8, 1_500_000_000, 18, 54, 60.0F),
    REVERSAL("Tempest Reversal", 145, 22, 5, 1_750_000_000, 30, 24, 70.0F),
    JUDGMENT("Spirit Storm", 260, 30, 6, 2_000_000_000, 40, 110, 100.0F),
    /**
     * Bounties from here on exceed int range, hence the L suffix.
     */
    DOMINION("Tempest Dominion", 240, 40, 5, 2_500_000_000L, 20, 28, 24.0F),
    CATACLYSM("World-End Hurricane", 380, 55, 3, 3_000_000_000L, 40, 190, 140.0F);

    public final String title; public final int cost; public final int cooldown; public final int weight;
    public final int duration; public final long bounty; public final double range; public final float cap;
    WindMove(String title, int cost, int cooldown, int weight, long bounty, double range, int duration, float cap) {
        // Cooldown is stored in ticks: GALE's 5 seconds become 100.
        this.title = title; this.cost = cost; this.cooldown = cooldown * 20; this.weight = weight;
        this.bounty = bounty; this.range = range; this.duration = duration; this.cap = cap;
    }
    public String key() { return "WindReady183_" + name(); }
    /**
     * floorMod wraps any int over the 13 moves: slot 13 gives GALE and slot -1 gives CATACLYSM.
     */
    public static WindMove at(int slot) { return values()[Math.floorMod(slot, values().length)]; }
    /**
     * For example CATACLYSM yields wind_cataclysm.
     */
    public String clip() { return "wind_" + name().toLowerCase(Locale.ROOT); }
}
