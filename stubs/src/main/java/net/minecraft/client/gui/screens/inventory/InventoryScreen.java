// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.InventoryScreen (the player's inventory screen).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    /**
     * Minecraft's constructor takes only the player.
     */
    public InventoryScreen(AbstractContainerMenu menu, Component title) { super(menu, title); }
}
