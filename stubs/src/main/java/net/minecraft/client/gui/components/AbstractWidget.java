// Stand-in for Minecraft: net.minecraft.client.gui.components.AbstractWidget (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractWidget implements GuiEventListener {
}
