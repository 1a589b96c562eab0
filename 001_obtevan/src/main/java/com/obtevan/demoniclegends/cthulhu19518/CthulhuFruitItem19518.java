/*
 * Gives the Cthulhu devil fruit a hover tooltip of six fixed literal lines.
 */
package com.obtevan.demoniclegends.cthulhu19518;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class CthulhuFruitItem19518 extends ItemDevilFruitItem {
    /**
     * The lines are the same for every stack, level and tooltip flag, and they are added after any
     * lines already in the list.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Mythical Zoan - Model: Cthulhu"));
        tooltip.add(Component.m_237113_("Native MinePiece transformation and fruit controls"));
        tooltip.add(Component.m_237113_("Six Abyssal attacks; individual energy costs and cooldowns"));
        tooltip.add(Component.m_237113_("Six tentacles - earth/seawater wave - three ghost ships"));
        tooltip.add(Component.m_237113_("Eight-target Kraken grab - five-second ocean-pressure beam"));
        tooltip.add(Component.m_237113_("Tentacle Gatling: 20 rapid, real tentacle impacts"));
    }
}
