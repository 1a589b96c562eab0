// Stand-in for Minecraft: net.minecraft.world.inventory.InventoryMenu (the player's own inventory screen; crafting is not modelled).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public final boolean f_39839_; private final Player owner;
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0); f_39839_ = active; this.owner = owner;
        SimpleContainer craft = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) m_38897_(new Slot(craft, i, 0, 0));
        // These armor slots accept any item; Minecraft's take only items wearable there.
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }
    public boolean m_6875_(Player player) { return true; }
    /**
     * Shift-click moves nothing here, unlike Minecraft.
     */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
