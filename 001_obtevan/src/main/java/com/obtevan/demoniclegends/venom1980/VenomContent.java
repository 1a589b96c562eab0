/*
 * Declares the mod's venom content: deferred registers for entity types, items and effects, with
 * registrations for the fruit, Magellan, the venom construct actor, Magellan's spawn egg and the
 * poison effect. Initialize must attach the registers to the mod bus before registration happens.
 * Mod-bus listeners give Magellan its attribute set and list the fruit and egg in the mod's own
 * creative tabs.
 */
package com.obtevan.demoniclegends.venom1980;

import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.BanditEntity;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VenomContent
{
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "demoniclegends");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "demoniclegends");
    public static final RegistryObject<Item> FRUIT = ITEMS.register("doku_doku_no_mi", VenomFruit::new);
    /**
     * Magellan is 2.5 wide and 6.0 tall, tracked from up to 96 blocks and sent updates every 2
     * ticks.
     */
    public static final RegistryObject<EntityType<MagellanEntity>> MAGELLAN = ENTITIES.register("magellan", () -> EntityType.Builder
        .m_20704_(MagellanEntity::new, MobCategory.MONSTER).m_20699_(2.5f, 6.0f).m_20702_(96).m_20717_(2)
        .m_20712_("demoniclegends:magellan"));
    /**
     * The construct actor is a MISC entity, 1.0 by 1.0, tracked from up to 128 blocks.
     */
    public static final RegistryObject<EntityType<VenomEffect>> ACTOR = ENTITIES.register("venom_construct1980", () -> EntityType.Builder
        .m_20704_(VenomEffect::new, MobCategory.MISC).m_20699_(1.0f, 1.0f).m_20702_(128).m_20717_(2)
        .m_20719_().m_20712_("demoniclegends:venom_construct1980"));
    /**
     * The egg points at the MAGELLAN registry object rather than a resolved type, which is safe to
     * build before entity types are registered.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("magellan_spawn_egg", () ->
        new ReliableEgg87(MAGELLAN, 0x211624, 0x9643C4, new Item.Properties()));
    public static final RegistryObject<MobEffect> POISON = EFFECTS.register("venom_poison", VenomPoison::new);

    /**
     * Must run while the mod is being constructed; a register attached after its registry event
     * has fired would never get its entries added.
     */
    public static void initialize()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event)
    {
        // Starts from the bandit attribute set and overrides max health 500, movement speed 0.29,
        // attack damage 12 and follow range 40; without this entry, Magellan would have no
        // attributes.
        event.put(MAGELLAN.get(), BanditEntity.createAttributes().m_22268_(Attributes.f_22276_, 500.0)
            .m_22268_(Attributes.f_22279_, 0.29).m_22268_(Attributes.f_22281_, 12.0)
            .m_22268_(Attributes.f_22277_, 40.0).m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event)
    {
        // Matches any tab whose key is in the demoniclegends namespace, so both items are added to
        // each such tab and to no other tab.
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends"))
        {
            event.accept(FRUIT);
            event.accept(EGG);
        }
    }
}
