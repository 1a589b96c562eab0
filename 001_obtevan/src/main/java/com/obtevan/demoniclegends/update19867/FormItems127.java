/*
 * On the mod event bus, registers imu_sovereign_staff as a netherite-tier SwordItem with attack
 * bonus 6, speed modifier -2.4 and stack size 1. It also makes sure the ImuMod.IMU entity type
 * carries the f_22283_ attribute. staff() returns a new stack of the registered item, or the empty
 * stack when the registry has no such item, for callers that equip it.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.neronaimu.ImuMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FormItems127 {
    public static final ResourceLocation STAFF = new ResourceLocation(
            "demoniclegends",
            "imu_sovereign_staff"
    );

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ITEMS, helper ->
                helper.register(STAFF,
                        new SwordItem(Tiers.NETHERITE, 6, -2.4f,
                                new Item.Properties().m_41487_(1))));
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeModificationEvent event) {
        EntityType type = (EntityType) ImuMod.IMU.get();
        // The has check keeps the attribute from being added twice when another listener already
        // supplied it.
        if (!event.has(type, Attributes.f_22283_)) {
            event.add(type, Attributes.f_22283_);
        }
    }

    public static ItemStack staff() {
        Item item = ForgeRegistries.ITEMS.getValue(STAFF);
        // A new stack per call means each equip gets its own stack.
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }
}
