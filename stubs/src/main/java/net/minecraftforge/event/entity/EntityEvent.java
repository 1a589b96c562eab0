// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    public static class Size extends EntityEvent {
    }
}
