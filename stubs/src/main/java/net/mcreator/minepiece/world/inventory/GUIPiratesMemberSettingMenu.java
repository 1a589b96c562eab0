// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.world.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class GUIPiratesMemberSettingMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
}
