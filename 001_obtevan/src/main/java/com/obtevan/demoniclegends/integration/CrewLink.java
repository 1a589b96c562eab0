package com.obtevan.demoniclegends.integration;

import com.obtevan.demoniclegends.update19527.Alliances19527;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Links crews to world edits and alliances. */
public final class CrewLink {
    /** The entity an edit in progress on this thread runs as, for protection and logging. */
    private static final ThreadLocal<Entity> ACTOR = new ThreadLocal<>();

    public static Entity actor() { return ACTOR.get(); }

    /** Runs the edit with actor as its actor; an outer actor is restored afterwards. */
    public static <T> T asActor(Entity actor, Supplier<T> edit) {
        Entity previous = ACTOR.get();
        ACTOR.set(actor);
        try {
            return edit.get();
        } finally {
            if (previous == null) ACTOR.remove();
            else ACTOR.set(previous);
        }
    }

    /** The player's crew and the mob's crew are allied. */
    public static boolean allied(Player player, Mob mob) {
        return Alliances19527.allied(player, mob);
    }

    private CrewLink() {}
}
