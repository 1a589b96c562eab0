// Stand-in for Minecraft: net.minecraft.world.inventory.AbstractContainerMenu (slots over containers; clicks move stacks with the carried one).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_; private final MenuType<?> menuType; private ItemStack carried = ItemStack.f_41583_;
    protected AbstractContainerMenu(MenuType<?> type, int id) { menuType = type; f_38840_ = id; }
    public MenuType<?> m_6772_() { return menuType; }
    protected Slot m_38897_(Slot s) { s.f_40219_ = f_38839_.size(); f_38839_.add(s); return s; }
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack s) { carried = s; }
    /**
     * Empty here; Minecraft sends changed slots to listening clients.
     */
    public void m_38946_() {}
    public void m_150429_() {}
    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public void m_6877_(Player player) { if (!carried.m_41619_()) { player.m_36176_(carried, false); carried = ItemStack.f_41583_; } }
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Only in-range pickup and quick-move clicks act here; Minecraft also drops the carried
        // stack on outside clicks and handles swaps, cloning, throwing and dragging.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) { m_7648_(player, slotId); return; }
        if (type != ClickType.PICKUP) return;
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) { if (!inSlot.m_41619_() && slot.m_8010_(player)) { carried = slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2); slot.m_142406_(player, carried); } }
        else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_()) { int n = button == 0 ? carried.m_41613_() : 1; slot.m_5852_(carried.m_41620_(Math.min(n, slot.m_6641_()))); }
            else if (ItemStack.m_150942_(inSlot, carried)) { int n = Math.min(button == 0 ? carried.m_41613_() : 1, Math.min(slot.m_6641_(), inSlot.m_41741_()) - inSlot.m_41613_()); if (n > 0) { inSlot.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); } }
            else if (slot.m_8010_(player)) { slot.m_5852_(carried); carried = inSlot; }
        }
        m_38946_();
    }
}
