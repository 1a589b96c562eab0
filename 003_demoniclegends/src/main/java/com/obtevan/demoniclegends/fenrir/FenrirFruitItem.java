/*
 * Defines a Fenrir devil fruit item that cannot be eaten by a player who already has a fruit and
 * otherwise defers to the parent fruit item's use. It also shows a fixed four-line tooltip.
 */
package com.obtevan.demoniclegends.fenrir;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class FenrirFruitItem extends ItemDevilFruitItem {
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level,
                                                      Player player,
                                                      InteractionHand hand) {
        // True when the player's stored fruit stack is non-empty, and also when the capability is
        // absent, so a player without that data is blocked too.
        boolean meditation = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(data -> !data.PlayerDevilFruit.m_41619_())
                .orElse(true);
        if (meditation) {
            // The message is sent only when not on the client side, and the overlay flag shows it
            // above the hotbar. The held stack is handed back without ever reaching the parent
            // use.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("You already have a Devil Fruit."), true);
            }
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack,
                        Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {
        // The same four lines are shown whatever the stack, level or flag.
        tooltip.add(Component.m_237113_("Mythical Zoan • Inu Inu no Mi, Model: Fenrir"));
        tooltip.add(Component.m_237113_("C fruit mode • R technique • Z use • N change form"));
        tooltip.add(Component.m_237113_("Human → Hybrid → Full Beast → Human"));
        tooltip.add(Component.m_237113_("Hybrid upkeep: 1%/s • Beast upkeep: 2%/s"));
    }
}
