// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeSpawnEggItem (a plain shell; members are added from the project's callers).
package net.minecraftforge.common;

import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
}
