// Stand-in for Minecraft: net.minecraft.client.gui.screens.Screen (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
