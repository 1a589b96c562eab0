/*
 * Adjusts any entity of type NativeHumans.Dragon through Forge entity events. The size handler
 * gives it a fixed hitbox, and the join handler calls back into the entity when it enters a level.
 * The server-side tick handler strips its held items every tick and, every 20 ticks, reapplies
 * haki and an infusion effect. The static helpers are also called from the fist AI, which routes
 * its stat setup and its fruit and water hooks through here.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.era1970.Content1970;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19831.Dragon90;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DragonCombat19522 {
    private DragonCombat19522() {}

    // Intentionally does nothing.
    public static void noFruit(Entity entity) {}

    // Intentionally does nothing.
    public static void noWater(LevelAccessor world, Entity entity) {}

    // Applies fixed stats; the passed values are not used.
    public static void status(Entity entity, double attack, double defense, double grid, double handGrid) {
        SetStatusProcedure.execute(entity, 29.0, 3.0, 9.0, 9.0);
        // Haki is applied only when the entity is a LivingEntity, since the helper takes that
        // type.
        if (entity instanceof LivingEntity livingEntity) {
            Combat19522.haki(livingEntity);
        }
    }

    /**
     * Each event handler here is gated on this check, so entities of any other type pass through
     * untouched.
     */
    public static boolean dragon(Entity entity) {
        return entity instanceof NativeHumans.Dragon;
    }

    public static void tickAI(LevelAccessor world, Entity entity) {
        Dragon90.tickAI(world, entity);
    }

    /**
     * A dragon that holds the spear while its persistent data has the WindLeaseRecord1970 key
     * keeps the spear and loses only its off-hand item. Otherwise both hands are emptied. Each
     * slot is written only when it is not already empty.
     */
    public static void empty(LivingEntity livingEntity) {
        if (livingEntity.getPersistentData().m_128441_("WindLeaseRecord1970")
                && livingEntity.m_21205_().m_41720_() == Content1970.SPEAR.get()) {
            if (!livingEntity.m_21206_().m_41619_()) {
                livingEntity.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            }
            return;
        }
        if (!livingEntity.m_21205_().m_41619_()) {
            livingEntity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
        if (!livingEntity.m_21206_().m_41619_()) {
            livingEntity.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
    }

    /**
     * Runs at the lowest priority so it comes after handlers at higher priorities, leaving this
     * 1.15 by 2.1 box with eyes at 1.87 over sizes they set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        if (dragon(event.getEntity())) {
            event.setNewSize(EntityDimensions.m_20395_(1.15F, 2.1F));
            event.setNewEyeHeight(1.87F);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (dragon(event.getEntity())) {
            event.getEntity().m_6210_();
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // Work is done on the server side only, and hands are cleared on every tick.
        if (dragon(livingEntity) && !livingEntity.m_9236_().f_46443_) {
            empty(livingEntity);
            // The 300-tick infusion is renewed every 20 ticks, so it stays active without a gap.
            // Once SeaWeakness blocks it, it is no longer renewed and runs out within 300 ticks.
            if (livingEntity.f_19797_ % 20 == 0) {
                Combat19522.haki(livingEntity);
                MobEffect infusion = StandaloneEffects.INFUSION.get();
                if (!SeaWeakness.blocked(livingEntity)) {
                    livingEntity.m_7292_(new MobEffectInstance(infusion, 300, 0, false, false));
                }
            }
        }
    }
}
