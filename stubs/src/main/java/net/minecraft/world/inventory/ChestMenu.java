// Stand-in for Minecraft: net.minecraft.world.inventory.ChestMenu (rows of a container above the player's inventory).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container; private final int containerRows;
    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        // No container size check and no startOpen call here, unlike Minecraft.
        super(type, id); this.container = container; containerRows = rows;
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        int off = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + off));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 161 + off));
    }
    public static ChestMenu m_39237_(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.f_39959_, id, inv, c, 3); }
    public static ChestMenu m_39246_(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.f_39962_, id, inv, c, 6); }
    public Container m_39261_() { return container; }
    public int m_39265_() { return containerRows; }
    public boolean m_6875_(Player player) { return container.m_6542_(player); }
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), copy = stack.m_41777_();
        int split = containerRows * 9;
        boolean moved = index < split ? move(stack, split, f_38839_.size(), true) : move(stack, 0, split, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }
    private boolean move(ItemStack stack, int from, int to, boolean reverse) {
        boolean any = false;
        for (int i = reverse ? to - 1 : from; !stack.m_41619_() && (reverse ? i >= from : i < to); i += reverse ? -1 : 1) {
            Slot s = f_38839_.get(i); ItemStack in = s.m_7993_();
            if (!in.m_41619_() && ItemStack.m_150942_(in, stack)) { int n = Math.min(stack.m_41613_(), in.m_41741_() - in.m_41613_()); if (n > 0) { in.m_41769_(n); stack.m_41774_(n); s.m_6654_(); any = true; } }
        }
        for (int i = reverse ? to - 1 : from; !stack.m_41619_() && (reverse ? i >= from : i < to); i += reverse ? -1 : 1) {
            Slot s = f_38839_.get(i);
            // The whole remainder goes into the first empty slot; Minecraft caps it at the slot's
            // maximum stack size.
            if (!s.m_6657_() && s.m_5857_(stack)) { s.m_5852_(stack.m_41620_(stack.m_41613_())); any = true; }
        }
        return any;
    }
    /**
     * Minecraft also calls the container's stopOpen here; the stub does not.
     */
    public void m_6877_(Player player) { super.m_6877_(player); }
}
