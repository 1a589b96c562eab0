// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootTable (only named by Forge's LootTableLoadEvent).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
