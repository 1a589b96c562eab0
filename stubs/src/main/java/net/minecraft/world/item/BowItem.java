// Stand-in for Minecraft: net.minecraft.world.item.BowItem (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class BowItem extends Item {
}
