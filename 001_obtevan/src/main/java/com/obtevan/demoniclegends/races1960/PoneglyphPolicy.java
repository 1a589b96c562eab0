/*
 * Static rules for poneglyph inscriptions: ownership tests, read and save permission, and
 * filtering of raw text before it is stored.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.UUID;

public final class PoneglyphPolicy {
    public static final int SIZE = 8, MAX_TEXT = 8192;

    public static boolean owner(UUID owner, UUID player) {
        // A null owner never matches any player.
        return owner != null && owner.equals(player);
    }

    public static boolean mayRead(UUID owner, UUID player, Race race) {
        // Owners are refused even when their race can read. race must be non-null.
        return !owner(owner, player) && race.readsPoneglyph();
    }

    public static boolean maySave(UUID owner, UUID player, boolean op, boolean block, double distance) {
        // NaN and infinite distances fail Double.isFinite, so every flag must be true and the
        // distance must lie in 0 to 64.
        return owner(owner, player) && op && block && Double.isFinite(distance)
            && distance >= 0 && distance <= 64;
    }

    public static String clean(String text) {
        if (text == null) throw new IllegalArgumentException("Missing inscription");
        // The limit counts UTF-16 chars before filtering.
        if (text.length() > MAX_TEXT) throw new IllegalArgumentException("Inscription too long");
        StringBuilder clean = new StringBuilder();
        text.codePoints().forEach(value -> {
            if (value == '\n' || value == '\t' || (value >= 32 && value != 127 && value != 0xa7))
                clean.appendCodePoint(value);
        });
        return clean.toString();
    }
}
