// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.GUIPiratesSetting2Screen (the screen of its GUIPiratesSetting2Menu; drawing does nothing).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;

public class GUIPiratesSetting2Screen extends AbstractContainerScreen<GUIPiratesSetting2Menu> {
    public GUIPiratesSetting2Screen(GUIPiratesSetting2Menu container, Inventory inventory, Component text) { super(container, text); }
}
