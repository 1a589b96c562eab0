// Stand-in for Minecraft Forge: net.minecraftforge.items.IItemHandlerModifiable (a plain shell; members are added from the project's callers).
package net.minecraftforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
