// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphics (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui;

public class GuiGraphics {
}
