/*
 * Holds the rules for the Nika form: its 1200-tick length, the haki gate, timer expiry, and which
 * key bindings are blocked while it runs.
 */
package com.obtevan.demoniclegends.update19870;

import java.util.Locale;

public final class NikaPolicy130 {
    public static final int DURATION = 1200;

    /**
     * Both values must be at least 10, so 10 and 9 fails.
     */
    public static boolean qualified(int color, int senses) { return color >= 10 && senses >= 10; }
    public static boolean expired(long now, long until) { return now >= until; }

    /**
     * Null and any freecam binding are never blocked. The listed interface keys are allowed, and
     * movement keys are blocked unless freecam is on. Attack and use keys and every unlisted key
     * are blocked.
     */
    public static boolean blockKey(String translation, boolean freecam) {
        if (translation == null) return false;
        if (translation.toLowerCase(Locale.ROOT).contains("freecam")) return false;
        return switch (translation) {
            case "key.togglePerspective","key.smoothCamera","key.screenshot","key.fullscreen","key.inventory",
                    "key.chat","key.command","key.playerlist","key.advancements","key.socialInteractions" -> false;
            case "key.forward","key.back","key.left","key.right","key.jump","key.sneak","key.sprint" -> !freecam;
            case "key.attack","key.use","key.drop","key.pickItem","key.swapOffhand" -> true;
            default -> true;
        };
    }

    private NikaPolicy130() {}
}
