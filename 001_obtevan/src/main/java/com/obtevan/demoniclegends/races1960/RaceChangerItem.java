/*
 * Single-stack epic item that opens a RaceSessions session on the server for a player who passes
 * the first check.
 */
package com.obtevan.demoniclegends.races1960;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public final class RaceChangerItem extends Item {
    public RaceChangerItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // A player failing this check gets the held stack back and no session opens.
        if (!player.m_7500_())
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        // Only the server instance opens the session. Both sides return the held stack with
        // level.f_46443_ in the result.
        if (player instanceof ServerPlayer server) RaceSessions.open(server, true);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
