// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.predicates.LootItemCondition (a test on a loot roll).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    interface Builder { LootItemCondition m_6409_(); }
}
