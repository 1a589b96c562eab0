// Stand-in for Minecraft: net.minecraft.world.SimpleContainer (a container backed by a list).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }
    public int m_6643_() { return items.size(); }
    public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot); if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(amount); if (s.m_41619_()) items.set(slot, ItemStack.f_41583_); m_6596_(); return out;
    }
    public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); if (!s.m_41619_()) items.set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) { items.set(slot, stack); m_6596_(); } }
    /**
     * Does nothing here, whereas Minecraft's SimpleContainer notifies its registered listeners on
     * each change.
     */
    public void m_6596_() {}
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); m_6596_(); }
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        // Fills slots strictly in order and puts the whole remainder, uncapped, into the first
        // empty slot, whereas Minecraft first tops up matching stacks and only then uses empty
        // slots.
        for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) { items.set(i, rest); rest = ItemStack.f_41583_; }
            else if (ItemStack.m_150942_(s, rest)) { int n = Math.min(rest.m_41613_(), s.m_41741_() - s.m_41613_()); s.m_41769_(n); rest.m_41774_(n); }
        }
        m_6596_(); return rest;
    }
}
