// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.item.ItemTossEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.item;

public class ItemTossEvent extends ItemEvent {
}
