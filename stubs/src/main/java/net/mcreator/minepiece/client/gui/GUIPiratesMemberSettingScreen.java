// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.GUIPiratesMemberSettingScreen (the screen of its GUIPiratesMemberSettingMenu; drawing does nothing).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu;

public class GUIPiratesMemberSettingScreen extends AbstractContainerScreen<GUIPiratesMemberSettingMenu> {
    public GUIPiratesMemberSettingScreen(GUIPiratesMemberSettingMenu container, Inventory inventory, Component text) { super(container, text); }
}
