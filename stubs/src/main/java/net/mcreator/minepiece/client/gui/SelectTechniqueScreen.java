// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.SelectTechniqueScreen (the screen of its SelectTechniqueMenu; drawing does nothing).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;

public class SelectTechniqueScreen extends AbstractContainerScreen<SelectTechniqueMenu> {
    Button button_cyborg;
    Button button_fishman000;
    Button button_lunarian00;
    Button button_giant00000;
    Button button_celestial0;

    public SelectTechniqueScreen(SelectTechniqueMenu container, Inventory inventory, Component text) { super(container, text); }
}
