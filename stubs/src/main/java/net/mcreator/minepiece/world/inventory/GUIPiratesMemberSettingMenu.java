// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.world.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class GUIPiratesMemberSettingMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
    public GUIPiratesMemberSettingMenu(int id, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.FriendlyByteBuf extraData) { super(null, id); }
    public boolean m_6875_(net.minecraft.world.entity.player.Player player) { return true; }
    public net.minecraft.world.item.ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index) { return net.minecraft.world.item.ItemStack.f_41583_; }
}
