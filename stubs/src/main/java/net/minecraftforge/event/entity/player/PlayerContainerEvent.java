// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.player.PlayerContainerEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.player;

public class PlayerContainerEvent extends PlayerEvent {
    public static class Close extends PlayerContainerEvent {
    }
    public static class Open extends PlayerContainerEvent {
    }
}
