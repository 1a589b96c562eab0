/*
 * Devil fruit item whose tooltip adds three fixed lines after the base ones. The lines describe
 * the Float-Float fruit's controls and how to place and move a Floating Landmass.
 */
package com.obtevan.demoniclegends.fuwa19533;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class FuwaFruitItem19533 extends ItemDevilFruitItem {
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Base lines are added first, so these three appear below them.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("Float-Float Fruit • Paramecia • 10 attacks + Floating Landmass"));
        tooltip.add(Component.m_237113_("C fruit mode • R select • Z cast • hold Space ascend / sneak descend"));
        tooltip.add(Component.m_237113_("Floating Landmass: sneak-right-click two corners, then cast; recast to relocate."));
    }
}
