/*
 * Declares the mod's deferred registers for the two poneglyph blocks, their block entity type and
 * two items, and attaches them to the mod event bus together with other content packages. The
 * block entity type is bound only to the core block. The nested Tabs subscriber puts both items
 * into the mod's creative tabs.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.era1970.Content1970;
import com.obtevan.demoniclegends.update19815.Content74;
import com.obtevan.demoniclegends.update19817.Content76;

import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RaceContent {
    /**
     * All three registers use the "demoniclegends" namespace, which the Tabs check below also
     * matches.
     */
    public static final DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "demoniclegends");
    public static final DeferredRegister<net.minecraft.world.item.Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "demoniclegends");
    /**
     * The core uses the nested RoadPoneglyphBlock.Core type, while PART uses the outer class.
     */
    public static final RegistryObject<net.minecraft.world.level.block.Block> PONEGLYPH = BLOCKS.register("road_poneglyph", () -> new RoadPoneglyphBlock.Core());
    public static final RegistryObject<net.minecraft.world.level.block.Block> PART = BLOCKS.register("road_poneglyph_part", () -> new RoadPoneglyphBlock());
    public static final RegistryObject<net.minecraft.world.item.Item> CHANGER = ITEMS.register("race_changer", () -> new RaceChangerItem());
    public static final RegistryObject<net.minecraft.world.item.Item> ITEM = ITEMS.register("road_poneglyph", () -> new RoadPoneglyphItem(new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * PONEGLYPH is the only valid block, so RoadPoneglyphEntity attaches to the core block and
     * never to PART.
     */
    public static final RegistryObject<BlockEntityType<RoadPoneglyphEntity>> PONEGLYPH_ENTITY = BLOCK_ENTITIES.register("road_poneglyph", () -> BlockEntityType.Builder.m_155273_(RoadPoneglyphEntity::new, PONEGLYPH.get()).m_58966_(null));

    /**
     * Must run once, on the mod bus, before registry events fire; the deferred registers add
     * nothing unless they are registered here. The other content packages initialize first, in
     * this order, and Content74 takes no bus.
     */
    public static void initialize(net.minecraftforge.eventbus.api.IEventBus bus) {
        Content76.initialize(bus);
        Content74.initialize();
        Content1970.init(bus); BLOCKS.register(bus); ITEMS.register(bus); BLOCK_ENTITIES.register(bus);
    }
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Tabs { @SubscribeEvent public static void add(BuildCreativeModeTabContentsEvent event) { if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) { event.accept(ITEM); event.accept(CHANGER); } } }
}
