// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
}
