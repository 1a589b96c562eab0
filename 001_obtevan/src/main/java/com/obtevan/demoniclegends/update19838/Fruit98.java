/*
 * Registers the spider devil fruit item on the mod bus and adds it to the mod's creative tab. It
 * also ties the fruit to the Saturn spider avatar. isSpider and fruit test whether a player's
 * stored devil fruit is this item. create builds an avatar entity without adding it to a level,
 * and cast aims the avatar at a target before handing off to Spider98.begin.
 */
package com.obtevan.demoniclegends.update19838;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.thorns.AbilityFruitItem;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.PossessionFormsRegistry;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Fruit98 {
    private Fruit98() {}

    public static final int SPIDER = 12;
    public static final String ID = "spider_yokai_devil_fruit";
    /**
     * The registry holder fills this field, but createFruitItem also assigns it during
     * registration, so it is set as soon as the item exists.
     */
    @ObjectHolder(value = "demoniclegends" + ":" + ID, registryName = "minecraft:item")
    public static Item FRUIT;

    public static Item item() { return FRUIT; }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ITEMS, helper ->
                helper.register(new ResourceLocation("demoniclegends", ID), createFruitItem()));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tab(BuildCreativeModeTabContentsEvent event) {
        // The supplier reads FRUIT when the tab is built, which is after registration has filled
        // it.
        if (event.getTab() == DemonicLegends.TAB.get()) event.accept(() -> FRUIT);
    }

    public static boolean isSpider(Entity entity) {
        // Entities without the player-variables capability never count as spiders.
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(capability -> fruit(capability.PlayerDevilFruit))
                .orElse(false);
    }

    public static boolean fruit(ItemStack stack) {
        return stack != null && stack.m_150930_(FRUIT);
    }

    public static Mob create(Level level) {
        return (Mob) PossessionFormsRegistry.SATURN.get().m_20615_(level);
    }

    public static boolean cast(ServerPlayer player, Mob avatar, int ability) {
        if (!(avatar instanceof SaturnYokaiEntity spider)) return false;
        LivingEntity target = Aim.target(player, avatar, 32.0D, 8.0D);
        // When no target is aimed at, the cast fails and the spider's current target stays
        // unchanged.
        if (target == null) return false;
        spider.m_6710_(target);
        return Spider98.begin(spider, ability);
    }

    private static Item createFruitItem() {
        // SPIDER (12) is the ability index passed to the fruit item.
        FRUIT = new AbilityFruitItem(SPIDER);
        return FRUIT;
    }
}
