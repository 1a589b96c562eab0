// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityAttributeModificationEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
}
