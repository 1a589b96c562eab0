// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.world.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class GUIPiratesSetting2Menu extends net.minecraft.world.inventory.AbstractContainerMenu {
}
