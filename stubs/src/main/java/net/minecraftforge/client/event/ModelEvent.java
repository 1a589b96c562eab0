// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ModelEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
    public static class ModifyBakingResult extends ModelEvent {
    }
    public static class RegisterAdditional extends ModelEvent {
    }
}
