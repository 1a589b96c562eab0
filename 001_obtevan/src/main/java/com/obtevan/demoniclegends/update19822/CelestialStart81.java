/*
 * After a player picks the celestial race, sends them to mariejois. This happens only if their
 * race is already CELESTIAL, they pass the m_6084_ and m_5833_ checks, and the server's level has
 * the atlas.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.Travel77;

import net.minecraft.server.level.ServerPlayer;

public final class CelestialStart81 {
    public static void selected(ServerPlayer player, String raceId) {
        if (!"celestial".equals(raceId) || RaceState.get(player) != Race.CELESTIAL || !player.m_6084_() || player.m_5833_() || !WorldAtlas76.onePiece(player.m_20194_().m_129783_())) return;
        // Deferred to the server thread and rechecked there, since the player's state or race may
        // change before the task runs.
        player.m_20194_().execute(() -> { if (player.m_6084_() && RaceState.get(player) == Race.CELESTIAL) Travel77.request(player, "mariejois", false); });
    }

    private CelestialStart81() {}
}
