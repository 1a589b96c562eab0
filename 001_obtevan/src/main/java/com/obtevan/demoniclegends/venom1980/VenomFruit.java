/*
 * Adds three fixed lines of text to the devil fruit item's tooltip, placed after whatever lines
 * the parent item class writes.
 */
package com.obtevan.demoniclegends.venom1980;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class VenomFruit extends ItemDevilFruitItem
{
	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
	{
		// The parent runs first, so the three extra lines always come after its own lines.
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237113_("Doku Doku no Mi • Venom-Venom Fruit • Paramecia"));
		tooltip.add(Component.m_237113_("Native transform key: base → purple venom → Venom Demon → base"));
		tooltip.add(Component.m_237113_("Hydra Dragon Venom • Chloro Ball • lingering venom trails"));
	}
}
