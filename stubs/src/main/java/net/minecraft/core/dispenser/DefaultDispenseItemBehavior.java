// Stand-in for Minecraft: net.minecraft.core.dispenser.DefaultDispenseItemBehavior (runs the dispense step; the default step takes one item out).
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    public final ItemStack m_6115_(BlockSource source, ItemStack stack) { ItemStack out = m_7498_(source, stack); m_6823_(source); return out; }
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) { stack.m_41620_(1); return stack; }
    protected void m_6823_(BlockSource source) {}
}
