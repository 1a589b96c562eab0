// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.GUIPiratesMemberSettingScreen (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class GUIPiratesMemberSettingScreen extends net.minecraft.client.gui.screens.Screen {
}
