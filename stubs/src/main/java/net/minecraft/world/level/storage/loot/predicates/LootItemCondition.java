// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.predicates.LootItemCondition (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
