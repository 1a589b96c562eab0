/*
 * Sends a player's transformation state to that player and to everyone tracking them; begin sends
 * kind 1 with a 40-tick duration, and clear sends kind 0 with zero ticks.
 */
package com.obtevan.demoniclegends.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class TransformationEffects {
    public static void begin(ServerPlayer player, int id) {
        // Any id other than 1 sends nothing.
        if (id != 1) return;
        UpgradeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new UpgradeNetwork.Transform(player.m_19879_(), id, 40));
    }

    public static void clear(ServerPlayer player) {
        UpgradeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new UpgradeNetwork.Transform(player.m_19879_(), 0, 0));
    }
}
