/*
 * Links Minepiece player-variable objects to the player who holds them, so methods given only the
 * variables can still check that player's race. remember must run for a player first; otherwise
 * race falls back to HUMAN, as it also does once the player has been collected.
 */
package com.obtevan.demoniclegends.races1960;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.player.Player;

/** Maps Minepiece player variables back to their player so race-dependent values can be looked up. */
public final class NativeRaceHooks {
    /**
     * Weak keys and weak player references let both sides be garbage collected; the synchronized
     * wrapper allows access from several threads.
     */
    private static final Map<MinepieceModVariables.PlayerVariables, WeakReference<Player>> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    public static void remember(Player player) {
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(vars -> PLAYERS.put(vars, new WeakReference<>(player)));
    }

    private static Race race(MinepieceModVariables.PlayerVariables vars) {
        WeakReference<Player> ref = PLAYERS.get(vars);
        Player player = ref == null ? null : ref.get();
        return player == null ? Race.HUMAN : RaceState.get(player);
    }

    public static double partner(MinepieceModVariables.PlayerVariables vars) {
        // A GIANT gets 10.0 in place of its own PlayerSkill1.
        return race(vars) == Race.GIANT ? 10.0 : vars.PlayerSkill1;
    }

    public static double bounty(MinepieceModVariables.PlayerVariables vars) {
        // A primary skill of 12.0, or 0.0 for a CELESTIAL, is reported as 1.0; any other value
        // passes through.
        if (vars.PlayerSkill1 == 12.0) return 1.0;
        if (race(vars) == Race.CELESTIAL && vars.PlayerSkill1 == 0.0) return 1.0;
        return vars.PlayerSkill1;
    }
}
