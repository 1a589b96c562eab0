// Stand-in for Minecraft Forge: net.minecraftforge.client.event.InputEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
    }
    public static class Key extends InputEvent {
    }
}
