// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
}
