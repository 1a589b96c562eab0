// Stand-in for Minecraft: net.minecraft.world.inventory.Slot (one slot of a container in a menu).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_; private final int slot; public int f_40219_; public final int f_40220_, f_40221_;
    public Slot(Container container, int slot, int x, int y) { f_40218_ = container; this.slot = slot; f_40220_ = x; f_40221_ = y; }
    public int m_150661_() { return slot; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public void m_5852_(ItemStack s) { f_40218_.m_6836_(slot, s); m_6654_(); }
    public void m_269060_(ItemStack s) { m_5852_(s); }
    public void m_6654_() { f_40218_.m_6596_(); }
    public ItemStack m_6201_(int amount) { return f_40218_.m_7407_(slot, amount); }
    public boolean m_5857_(ItemStack s) { return true; }
    public boolean m_8010_(Player p) { return true; }
    public int m_6641_() { return f_40218_.m_6893_(); }
    public void m_142406_(Player p, ItemStack s) { m_6654_(); }
}
