// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.item.ItemEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.item;

import net.minecraftforge.event.entity.EntityEvent;

public class ItemEvent extends EntityEvent {
}
