/*
 * Defines an edible, epic-rarity fruit item that stacks to one and lists its control keys in the
 * tooltip.
 */
package com.obtevan.demoniclegends;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class LegendFruitItem extends Item {
    public LegendFruitItem() {
        // A stack size of 1 with EPIC rarity, and a food definition so the fruit can be eaten.
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)
                .m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0f).m_38765_().m_38767_()));
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines,
                                          TooltipFlag flag) {
        // The tooltip lines are fixed text and are the same for every stack and flag.
        lines.add(Component.m_237113_("MinePiece fruit: N transform • C fruit mode • R select • Z cast"));
        lines.add(Component.m_237113_("Extra controls: G form • H cast • J / K select"));
    }
}
