// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.player.PlayerInteractEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends PlayerEvent {
    public static class EntityInteract extends PlayerInteractEvent {
    }
    public static class EntityInteractSpecific extends PlayerInteractEvent {
    }
    public static class LeftClickBlock extends PlayerInteractEvent {
    }
    public static class LeftClickEmpty extends PlayerInteractEvent {
    }
    public static class RightClickBlock extends PlayerInteractEvent {
    }
    public static class RightClickEmpty extends PlayerInteractEvent {
    }
    public static class RightClickItem extends PlayerInteractEvent {
    }
}
