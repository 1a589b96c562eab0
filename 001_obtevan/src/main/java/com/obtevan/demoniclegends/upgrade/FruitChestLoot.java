/*
 * Adds a pool of the mod's devil fruits to the MinePiece devil-fruit loot table when that table
 * loads, leaving every other table untouched.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.thorns.ThornRegistry;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitChestLoot {
    @SubscribeEvent
    public static void load(LootTableLoadEvent event) {
        if (!event.getName().toString().equals("minepiece:loot_devil_fruit")) return;
        // One roll, gated by an 18% chance that applies to the whole pool.
        LootPool.Builder pool = LootPool.m_79043_()
            .name("demoniclegends_fruits")
            .m_165133_(ConstantValue.m_165692_(1F))
            .m_79080_(LootItemRandomChanceCondition.m_81927_(0.18F));
        for (var fruit : List.of(DemonicLegends.IMU_FRUIT, DemonicLegends.NIDHOGG_FRUIT,
                ThornRegistry.THORN_FRUIT, ThornRegistry.NIGHTMARE_FRUIT,
                UpgradeRegistry.ITSUMADE, UpgradeRegistry.FENGXI, UpgradeRegistry.SANDWORM)) {
            // Each entry keeps the default weight of 1, so a passing roll picks one of the seven
            // evenly, about 2.6% per fruit each time the table is rolled.
            pool.m_79076_(LootItem.m_79579_(fruit.get()));
        }
        event.getTable().addPool(pool.m_79082_());
    }
}
