/*
 * Devil-fruit item whose tooltip keeps the parent's lines and appends fixed control and awakening
 * hints.
 */
package com.obtevan.demoniclegends.kid;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class MagnetFruitItem extends ItemDevilFruitItem {
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> info, TooltipFlag flag) {
        // The superclass lines come first, so these two always appear last.
        super.m_7373_(stack, level, info, flag);
        info.add(Component.m_237113_("C fruit mode \u2022 R select \u2022 Z use / hold to charge \u2022 N Punk Rotten"));
        info.add(Component.m_237113_("Awakening: Assign / Punk Clash at 1B; Corna Dio 1.5B; Damned Punk 2B."));
    }
}
