package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Tells whether an entity is a player in Loki's form shown with the player's own skin. */
public final class LokiSkin112 {
    /**
     * Returns false for non-players and for players without a form state; returns true only when
     * the state's kind is 8 and its render data carries the player-skin flag.
     */
    public static boolean player(Entity entity) {
        if (!(entity instanceof Player)) return false;
        FruitForms.State state = FruitForms.state(entity);
        return state != null && state.kind() == 8 && state.render().m_128471_(LokiSkinRule.FLAG);
    }

    private LokiSkin112() {}
}
