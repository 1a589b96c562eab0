// Stand-in for Minecraft: net.minecraft.client.gui.components.MultiLineEditBox (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.components;

public class MultiLineEditBox extends AbstractWidget {
}
