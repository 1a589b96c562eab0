// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootContext (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
