/*
 * Shared static table of FruitForms.State keyed by UUID, held in an unsynchronized HashMap.
 */
package com.obtevan.demoniclegends.update19848;

import com.obtevan.demoniclegends.FruitForms;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class View108 {
    public static final Map<UUID, FruitForms.State> NPC = new HashMap<>();

    private View108() {
    }
}
