// Stand-in for Minecraft Forge: net.minecraftforge.event.level.PistonEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

public class PistonEvent extends BlockEvent {
    public static class Pre extends PistonEvent {
    }
}
