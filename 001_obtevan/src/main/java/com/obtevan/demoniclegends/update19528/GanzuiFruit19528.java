/*
 * Keeps each GanzuiEntity fighting with the Bomu Bomu fruit in CrewFruitCombat. apply runs when
 * the entity joins a level and again every 20 ticks. It writes the fruit into persistent data
 * under NewEraCrewFruit190 when CrewFruitCombat reports a different item, then initializes combat
 * with a fresh stack.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.rocks1959.GanzuiEntity;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ensures Ganzui carries the Bomu Bomu fruit in the crew fruit combat system.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GanzuiFruit19528 {
    private static void apply(GanzuiEntity boss) {
        // Does nothing while the level's f_46443_ flag is true.
        if (boss.m_9236_().f_46443_) return;
        ItemStack fruit = new ItemStack(
                MinepieceModItems.ITEM_DEVIL_FRUIT_BOMU_BOMU.get());
        // The tag is rewritten only on a mismatch, but initialize runs on every call that gets
        // past the level check.
        if (!CrewFruitCombat.fruit(boss).m_150930_(fruit.m_41720_())) {
            boss.getPersistentData().m_128365_("NewEraCrewFruit190",
                    fruit.m_41739_(new CompoundTag()));
        }
        CrewFruitCombat.initialize(boss, fruit);
    }

    /**
     * LOWEST priority lets other join handlers run before the fruit is applied.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof GanzuiEntity boss) apply(boss);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Reapplies only when f_19797_ is a multiple of 20, such as 0, 20 or 40.
        if (event.getEntity() instanceof GanzuiEntity boss && boss.f_19797_ % 20 == 0)
            apply(boss);
    }
}
