// Stand-in for Minecraft: net.minecraft.world.item.SpawnEggItem (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
}
