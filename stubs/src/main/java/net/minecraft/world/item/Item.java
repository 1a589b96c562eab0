// Stand-in for Minecraft: net.minecraft.world.item.Item (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public static class Properties {
    }
}
