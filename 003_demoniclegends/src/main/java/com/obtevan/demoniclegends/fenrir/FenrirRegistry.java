/*
 * Registers the Fenrir fruit item and eleven fenrir-prefixed sound events, and hooks Fenrir setup
 * into Forge events. The static block fills AUDIO when the class loads; initialize then attaches
 * the sound register to the mod bus, loads the common config and registers networking. Mod-bus
 * handlers add the fruit to the mod tab, preload the rig, and give the garling type a default
 * attribute value, while the nested Loot class adds the fruit to one loot table.
 */
package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.upgrade.UpgradeRegistry;
import com.obtevan.demoniclegends.wind.WindRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FenrirRegistry {
    public static final RegistryObject<Item> FRUIT = DemonicLegends.ITEMS.register("fenrir_devil_fruit", FenrirFruitItem::new);
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "demoniclegends");
    /**
     * Keyed by short name, e.g. "howl" maps to the registered "fenrir_howl" event, in list order.
     */
    public static final Map<String, RegistryObject<SoundEvent>> AUDIO = new LinkedHashMap<>();
    static {
        for (String sound : List.of("howl","growl","breath","jaw_snap","claw_stone","paw_impact","binding","binding_break","dark_charge","ragnarok","footstep"))
            AUDIO.put(sound, SOUNDS.register("fenrir_"+sound, () -> SoundEvent.m_262824_(new ResourceLocation("demoniclegends", "fenrir_"+sound))));
    }

    public static void initialize() {
        WindRegistry.initialize();
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FenrirConfig.SPEC, "mine-piece-new-era-fenrir.toml");
        FenrirNetwork.register();
    }
    @SubscribeEvent public static void creative(BuildCreativeModeTabContentsEvent event) { if (event.getTab() == DemonicLegends.TAB.get()) event.accept(FRUIT); }
    /**
     * Queues warm so that the form 2 rig and animation files are parsed during setup instead of on
     * the first mouth lookup; a missing file fails here.
     */
    @SubscribeEvent public static void setup(FMLCommonSetupEvent event) { event.enqueueWork(FenrirSockets::warm); }
    @SubscribeEvent public static void attributes(EntityAttributeModificationEvent event) {
        EntityType<? extends LivingEntity> garling = (EntityType<? extends LivingEntity>) UpgradeRegistry.GARLING.get();
        // Adds the value 4 only when the type lacks the attribute, so an existing value is kept.
        if (!event.has(garling, Attributes.f_22283_)) event.add(garling, Attributes.f_22283_, 4);
    }
    /**
     * Subscribed to the default game bus, where loot table load events are posted, unlike the
     * mod-bus handlers above.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends") public static final class Loot {
        @SubscribeEvent public static void load(LootTableLoadEvent event) {
            if (!event.getName().toString().equals("minepiece:loot_devil_fruit")) return;
            // A single roll with a 0.012 chance, about 1.2 percent, of adding one fruit, applied
            // only to the named table.
            event.getTable().addPool(LootPool.m_79043_().name("new_era_fenrir").m_165133_(ConstantValue.m_165692_(1))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.012f))
                .m_79076_(LootItem.m_79579_(FRUIT.get())).m_79082_());
        }
    }
    private FenrirRegistry() {}
}
