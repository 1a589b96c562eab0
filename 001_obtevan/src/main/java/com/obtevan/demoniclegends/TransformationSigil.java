/*
 * An item that, used on a Loki legend, asks it to switch between dragon and normal form, and on
 * the server tells the player whether the request was accepted.
 */
package com.obtevan.demoniclegends;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TransformationSigil extends Item {
    public TransformationSigil() {
        super(new Properties().m_41487_(1).m_41486_());
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Any other target, or a legend with another profile, passes so other interactions can
        // run.
        if (!(target instanceof LegendEntity legend) || legend.profile() != Profile.LOKI)
            return InteractionResult.PASS;
        if (!player.m_9236_().f_46443_) {
            boolean accepted = legend.startTransformation(!legend.dragon());
            player.m_5661_(Component.m_237113_(accepted
                ? "Loki is changing form." : "Loki is already performing an action."), true);
        }
        // Reports success on the client and consume on the server.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }
}
