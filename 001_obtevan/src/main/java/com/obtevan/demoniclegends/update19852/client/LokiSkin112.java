package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.FruitForms;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Tells whether an entity is a player in Loki's form. */
public final class LokiSkin112 {
    /**
     * Returns false for non-players and for players without a form state; returns true only when
     * the state's kind is 8.
     */
    public static boolean player(Entity entity) {
        if (!(entity instanceof Player)) return false;
        FruitForms.State state = FruitForms.state(entity);
        return state != null && state.kind() == 8;
    }

    private LokiSkin112() {}
}
