// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ViewportEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
    }
    public static class ComputeFogColor extends ViewportEvent {
    }
    public static class ComputeFov extends ViewportEvent {
    }
}
