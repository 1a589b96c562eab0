// Stand-in for Minecraft Forge: net.minecraftforge.event.TickEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public static class ClientTickEvent extends TickEvent {
    }
    public static class LevelTickEvent extends TickEvent {
    }
    public enum Phase {
    }
    public static class PlayerTickEvent extends TickEvent {
    }
    public static class RenderTickEvent extends TickEvent {
    }
    public static class ServerTickEvent extends TickEvent {
    }
}
