// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RenderGuiEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
    public static class Post extends RenderGuiEvent {
    }
}
