// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.player.PlayerEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.player;

import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public static class Clone extends PlayerEvent {
    }
    public static class ItemPickupEvent extends PlayerEvent {
    }
    public static class NameFormat extends PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }
    public static class PlayerRespawnEvent extends PlayerEvent {
    }
    public static class StartTracking extends PlayerEvent {
    }
    public static class TabListNameFormat extends PlayerEvent {
    }
}
