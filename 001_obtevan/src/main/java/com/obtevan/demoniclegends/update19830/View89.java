/*
 * Holds shared static view state that clear resets, together with TitleView110's state, to the
 * same values the field initialisers give.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19850.TitleView110;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Cached view state; clear() restores the defaults. */
public final class View89 {
    private View89(){}
    public static UUID LOCAL;
    public static final Map<UUID, Boolean> COATED = new HashMap<>();
    /**
     * Both ints are volatile, while the two maps are plain HashMaps.
     */
    public static volatile int rules = 3;
    public static volatile int color = 0xFF1830;
    public static final Map<UUID, RankPolicy89.Title> TITLES = new HashMap<>();
    public static void clear(){
        TitleView110.reset(); TITLES.clear(); COATED.clear(); LOCAL = null; rules = 3; color = 0xFF1830;
    }
}
