// Stand-in for Minecraft: net.minecraft.client.gui.components.events.GuiEventListener (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
