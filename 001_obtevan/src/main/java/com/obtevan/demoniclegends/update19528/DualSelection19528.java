/*
 * Lets a player who holds exactly two fruits through DualFruits19526 switch the active fruit after
 * a technique selection request. It then always sends the fruit state through
 * UpdateNetwork19528.fruits, unless one of the early exits applies.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.update19526.DualFruits19526;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cycles between the two owned fruits when the technique selection wraps around.
 */
public final class DualSelection19528 {
    public static void after(ServerPlayer paw, int requested) {
        MinepieceModVariables.PlayerVariables player =
                paw.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // A missing capability, noChangeTechnique, fruit abilities turned off, an ineligible
        // player or a fruit count other than two each return before any sync.
        if (player == null || player.noChangeTechnique || !player.UseDevilAbilities
                || !DualFruits19526.eligible(paw)
                || DualFruits19526.count(DualFruits19526.data(paw)) != 2)
            return;
        int current = (int) player.PlayerSelectNumber;
        // m_6144_ flips the test: when it is false, current 0 with requested 1 advances; when it
        // is true, current 3 with requested 2 advances.
        boolean advance = paw.m_6144_() ? current >= requested : current <= requested;
        if (advance) DualFruits19526.cycle(paw);
        UpdateNetwork19528.fruits(paw);
    }
}
