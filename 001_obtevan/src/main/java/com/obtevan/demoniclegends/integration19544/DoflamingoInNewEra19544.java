/*
 * Runs on the mod event bus while creative tabs are filled, and adds the Doflamingo Mob spawn egg
 * only when the tab being built is this mod's registered tab.
 */
package com.obtevan.demoniclegends.integration19544;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.doflamingomob.DoflamingoMod;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds Doflamingo Mob's spawn egg to this mod's creative tab. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DoflamingoInNewEra19544 {
	@SubscribeEvent
	public static void creative(BuildCreativeModeTabContentsEvent e) {
		if (e.getTab() == DemonicLegends.TAB.get())
			e.accept(DoflamingoMod.SPAWN_EGG);
	}

	/**
	 * Private constructor: the class only carries a static event handler.
	 */
	private DoflamingoInNewEra19544() {
	}
}
