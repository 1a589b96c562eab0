// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.entries.LootItem (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
