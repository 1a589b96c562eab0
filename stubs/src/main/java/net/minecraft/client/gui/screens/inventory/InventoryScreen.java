// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.InventoryScreen (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
}
