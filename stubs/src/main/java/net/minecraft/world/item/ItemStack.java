// Stand-in for Minecraft: net.minecraft.world.item.ItemStack (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class ItemStack {
}
