// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RenderPlayerEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;

public class RenderPlayerEvent extends PlayerEvent {
    public static class Post extends RenderPlayerEvent {
    }
    public static class Pre extends RenderPlayerEvent {
    }
}
