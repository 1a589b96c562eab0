// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.inventory.SelectTechniqueMenu (one of its GUI menus; it holds no slots
// here, and MinePiece's menu types are not registered in this stand-in).
package net.mcreator.minepiece.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class SelectTechniqueMenu extends AbstractContainerMenu {
    public SelectTechniqueMenu(int id, Inventory inv, FriendlyByteBuf extraData) { super(null, id); }

    @Override public ItemStack m_7648_(Player playerIn, int index) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
