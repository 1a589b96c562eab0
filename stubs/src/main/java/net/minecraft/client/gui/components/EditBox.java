// Stand-in for Minecraft: net.minecraft.client.gui.components.EditBox (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.components;

public class EditBox extends AbstractWidget {
}
