package com.obtevan.demoniclegends.ships;

import java.util.Map;
import java.util.WeakHashMap;

/** Remembers each player's last technique switch so a forward wrap past the last slot can be detected. */
public final class ShipSlicerCycle {
    private record From(int slot, int direction) {
    }

    /**
     * The map has weak keys, so entries for players who are gone can be garbage collected.
     */
    private static final Map<Object, From> FROM = new WeakHashMap<>();

    private ShipSlicerCycle() {
    }

    public static synchronized void remember(Object player, int previous, int direction) {
        if (direction == 0)
            FROM.remove(player);
        else
            FROM.put(player, new From(previous, direction));
    }

    /**
     * Each remembered switch is consumed once. For example, a forward switch from slot 15 that
     * ends on slot 3 counts as a wrap, while one from slot 16 never does.
     */
    public static synchronized boolean after(Object player, int current) {
        From from = FROM.remove(player);
        return from != null && from.direction > 0 && from.slot < 16 && current <= from.slot;
    }

    public static synchronized void clear() {
        FROM.clear();
    }
}
