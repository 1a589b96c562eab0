// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory (36 item slots, armor and offhand; the selected hotbar slot is the main hand).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    public ItemStack m_8020_(int slot) { for (List<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); } return ItemStack.f_41583_; }
    public void m_6836_(int slot, ItemStack stack) { for (List<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); } }
    public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return s; }
    public boolean m_7983_() { for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_()) return false; return true; }
    public void m_6211_() { for (List<ItemStack> c : compartments) Collections.fill(c, ItemStack.f_41583_); }
    public int m_36062_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }
    public boolean m_36063_(ItemStack stack) { for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true; return false; }
    /** Adds the stack to matching stacks first, then to free slots; what fits is taken from the given stack. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Tops up main slots in order, while Minecraft tops up the selected slot first, then the
        // offhand.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) { int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_()); s.m_41769_(n); stack.m_41774_(n); }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            // Returns false once slots run out even if some items went in, while Minecraft's add
            // reports true whenever the count went down.
            if (free < 0) return false;
            int n = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack put = stack.m_41777_(); put.m_41764_(n); f_35974_.set(free, put); stack.m_41774_(n);
        }
        return true;
    }
    /**
     * Does nothing, while Minecraft counts changes here.
     */
    public void m_6596_() {}
    public ItemStack m_7407_(int slot, int amount) { ItemStack s = m_8020_(slot); return s.m_41619_() || amount <= 0 ? ItemStack.f_41583_ : s.m_41620_(amount); }
    public boolean m_6542_(Player player) { return f_35978_.m_6084_() && player.m_20280_(f_35978_) <= 64.0; }
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) { ItemStack s = m_8020_(i); if (s.m_41619_()) continue; CompoundTag t = new CompoundTag(); t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150)); s.m_41739_(t); list.add(t); }
        return list;
    }
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i); int slot = t.m_128445_("Slot") & 255; ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            if (slot < 36) f_35974_.set(slot, s); else if (slot >= 100 && slot < 104) f_35975_.set(slot - 100, s); else if (slot == 150) f_35976_.set(0, s);
        }
    }
}
