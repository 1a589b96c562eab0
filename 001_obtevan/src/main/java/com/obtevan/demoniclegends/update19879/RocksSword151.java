/*
 * Keeps the item registered as minepiece:griffon in the main hand of Rocks mobs, identified by the
 * demoniclegends namespace and a path in the ROCKS set. It equips them when they join a server
 * level and checks again every 20th tick, at lowest priority so other handlers run first.
 */
package com.obtevan.demoniclegends.update19879;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class RocksSword151 {
private RocksSword151() {}
public static final ResourceLocation SABER = new ResourceLocation("minepiece","griffon");
public static boolean rocks(Entity entity) { if (!(entity instanceof Mob)) return false; ResourceLocation id = EntityType.m_20613_(entity.m_6095_()); return id != null && AbilityPolicy151.rocks(id.m_135827_(), id.m_135815_()); }
/**
 * Gives up when the item is absent from the registry or resolves to Items.f_41852_. It replaces
 * the held stack only when it is empty or a different item, then calls m_21409_ with 0 for the
 * main hand on every pass.
 */
public static void equip(Entity entity) { if (!rocks(entity) || entity.m_9236_().f_46443_ || !entity.m_6084_()) return; Mob mob = (Mob)entity; Item item = ForgeRegistries.ITEMS.getValue(SABER); if (item == null || item == Items.f_41852_) return; if (mob.m_21205_().m_41619_() || mob.m_21205_().m_41720_() != item) mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item)); mob.m_21409_(EquipmentSlot.MAINHAND, 0); }
@SubscribeEvent(priority=EventPriority.LOWEST) public static void joined(EntityJoinLevelEvent event) { if (!event.getLevel().f_46443_) equip(event.getEntity()); }
/**
 * Runs only when f_19797_ is a multiple of 20 and skips mobs already holding the item; equip
 * rejects entities that are not Rocks mobs.
 */
@SubscribeEvent(priority=EventPriority.LOWEST) public static void tick(LivingEvent.LivingTickEvent event) { if (event.getEntity().f_19797_ % 20 != 0) return; Entity entity = event.getEntity(); if (!(entity instanceof Mob mob) || entity.m_9236_().f_46443_ || !entity.m_6084_()) return; Item item = ForgeRegistries.ITEMS.getValue(SABER); if (item != null && mob.m_21205_().m_41720_() == item) return; equip(entity); }
}
