/*
 * Item whose use passes its fixed style number to LokiStyle on the server side.
 */
package com.obtevan.demoniclegends.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A single-stack token that chooses the fighting style with its id when used. */
public final class StyleToken extends Item {
    public final int style;

    public StyleToken(int style) {
        // m_41487_(1) caps the stack size at one.
        super(new Properties().m_41487_(1));
        this.style = style;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer triggers the choice, so the client side of the same use changes
        // nothing.
        if (player instanceof ServerPlayer server) LokiStyle.choose(server, style);
        // The held stack comes back unchanged, with a result that depends on the client flag.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
