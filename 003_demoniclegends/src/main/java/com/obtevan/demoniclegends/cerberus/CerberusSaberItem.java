/*
 * Using the saber on the server hands off to PetCerberus.use, which is told whether the player is
 * sneaking, while the held stack is always returned unchanged.
 */
package com.obtevan.demoniclegends.cerberus;

import net.mcreator.minepiece.item.SaberItem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Minepiece saber that summons Cerberus on use and dismisses him on sneak-use. */
public final class CerberusSaberItem extends SaberItem {
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The summon logic needs a ServerPlayer and its persistent data, so it runs only on the
        // side where f_46443_ is false.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            PetCerberus.use(sp, player.m_6144_());
        }
        // The stack comes back either way, and f_46443_ is passed as the result flag.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
