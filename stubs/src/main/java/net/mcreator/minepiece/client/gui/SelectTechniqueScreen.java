// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.SelectTechniqueScreen (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class SelectTechniqueScreen extends net.minecraft.client.gui.screens.Screen {
}
