// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu (a crew member's
// equipment menu: head, chest, legs and feet slots, then the main-hand and off-hand slots; MinePiece's menu types
// are not registered in this stand-in).
package net.mcreator.minepiece.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class GUIPiratesMemberSettingMenu extends AbstractContainerMenu {
    private final Container internal = new SimpleContainer(6);

    public GUIPiratesMemberSettingMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(null, id);
        m_38897_(new Slot(internal, 0, 7, 7) { });
        m_38897_(new Slot(internal, 1, 7, 25) { });
        m_38897_(new Slot(internal, 2, 7, 43) { });
        m_38897_(new Slot(internal, 3, 7, 61) { });
        m_38897_(new Slot(internal, 4, 79, 61) {
            @Override public boolean m_8010_(Player player) { return true; }
        });
        m_38897_(new Slot(internal, 5, 97, 61) {
            @Override public boolean m_8010_(Player player) { return true; }
        });
    }

    /** Shift-click moves nothing between the member's slots here. */
    @Override public ItemStack m_7648_(Player playerIn, int index) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
