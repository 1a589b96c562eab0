// Stand-in for Minecraft Forge: net.minecraftforge.client.event.EntityRenderersEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
    }
    public static class RegisterRenderers extends EntityRenderersEvent {
    }
}
