// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.item.ItemExpireEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.item;

public class ItemExpireEvent extends ItemEvent {
}
