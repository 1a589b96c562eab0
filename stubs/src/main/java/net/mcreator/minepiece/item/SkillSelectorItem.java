// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.SkillSelectorItem (the technique selector item: used, it
// opens the technique screen, SelectTechniqueMenu).
package net.mcreator.minepiece.item;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.minepiece.init.MinepieceModMenus;
import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Makes an item that stacks to one. Using it on the server opens the Select Technique menu through
 * MinepieceModMenus.open, and the held stack comes back unchanged.
 */
public class SkillSelectorItem extends net.minecraft.world.item.Item {
    public SkillSelectorItem() { super(new Item.Properties().m_41487_(1)); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
        if (entity instanceof ServerPlayer player) MinepieceModMenus.open(player, "Select Technique", SelectTechniqueMenu::new, SelectTechniqueScreen::new);
        return InteractionResultHolder.m_19090_(entity.m_21120_(hand));
    }
}
