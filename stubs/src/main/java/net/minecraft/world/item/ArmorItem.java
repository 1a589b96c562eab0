// Stand-in for Minecraft: net.minecraft.world.item.ArmorItem (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class ArmorItem extends Item {
}
