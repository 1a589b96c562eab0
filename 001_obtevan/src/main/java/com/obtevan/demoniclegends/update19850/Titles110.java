/*
 * Server side of the faction-titles game rule: ruleText encodes the rule as factionTitles:0 or
 * factionTitles:1, and changed sends the rule state and then rank refreshes to every online
 * player.
 */
package com.obtevan.demoniclegends.update19850;

import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.update19830.Ranks89;
import com.obtevan.demoniclegends.update19847.Rules107;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public final class Titles110 {

    private Titles110() {
    }

    public static String ruleText(ServerPlayer player) {
        return Rules107.titles(player.m_9236_()) ? "factionTitles:1" : "factionTitles:0";
    }

    public static void changed(MinecraftServer server, GameRules.BooleanValue value) {
        if (server == null) return;
        List<ServerPlayer> players = server.m_6846_().m_11314_();

        // Two separate passes send the rule update to every player before any rank refresh; a null
        // server does nothing.
        for (ServerPlayer player : players) {
            Network89.rules(player);
        }

        for (ServerPlayer player : players) {
            Ranks89.refresh(player);
        }
    }
}
