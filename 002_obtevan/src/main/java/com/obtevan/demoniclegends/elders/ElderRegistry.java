/*
 * Registers the Elder Beast entity types and the three effect entities (the Mars beam, the
 * summoning ritual and the conqueror wave) on the mod's shared registers, then fills in their
 * attributes and a spawn rule on the mod event bus. The static fields register when the class
 * loads, and initialize() is what forces that load. The attribute and spawn handlers run later and
 * read the registry objects through get(), so those objects must already be bound by then.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.Profile;

import java.util.function.Supplier;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD)
public final class ElderRegistry {
    /**
     * Each entity type is built lazily from a constructor reference and a MobCategory; the numeric
     * arguments are passed to the builder chain as written, and the id string matches the registry
     * name.
     */
    public static final RegistryObject<EntityType<ElderLandEntity>> WORM=DemonicLegends.ENTITIES.register("ju_peter_beast",()->EntityType.Builder.m_20704_(ElderLandEntity::new,MobCategory.MONSTER).m_20699_(8,12).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:ju_peter_beast"));
    public static final RegistryObject<EntityType<ElderLandEntity>> WARCURY=DemonicLegends.ENTITIES.register("warcury_beast",()->EntityType.Builder.m_20704_(ElderLandEntity::new,MobCategory.MONSTER).m_20699_(14,14).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:warcury_beast"));
    /**
     * MARS is typed as EntityType<Mob> rather than a concrete class, so its factory goes through
     * mars(...) instead of a constructor reference.
     */
    public static final RegistryObject<EntityType<Mob>> MARS=DemonicLegends.ENTITIES.register("marcus_mars_beast",()->EntityType.Builder.m_20704_(ElderRegistry::mars,MobCategory.MONSTER).m_20699_(8,14).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:marcus_mars_beast"));
    /**
     * The three MISC effect entities all share the same tiny 0.1 size and the same builder values,
     * so they differ only in their constructors and ids.
     */
    public static final RegistryObject<EntityType<MarsMouthBeam>> BEAM=DemonicLegends.ENTITIES.register("mars_mouth_beam",()->EntityType.Builder.<MarsMouthBeam>m_20704_(MarsMouthBeam::new,MobCategory.MISC).m_20699_(.1f,.1f).m_20702_(32).m_20717_(1).m_20719_().m_20712_("demoniclegends:mars_mouth_beam"));
    public static final RegistryObject<EntityType<ImuRitual>> RITUAL=DemonicLegends.ENTITIES.register("imu_summoning_ritual",()->EntityType.Builder.<ImuRitual>m_20704_(ImuRitual::new,MobCategory.MISC).m_20699_(.1f,.1f).m_20702_(32).m_20717_(1).m_20719_().m_20712_("demoniclegends:imu_summoning_ritual"));
    public static final RegistryObject<EntityType<ConquerorWave>> WAVE=DemonicLegends.ENTITIES.register("elder_conqueror_wave",()->EntityType.Builder.<ConquerorWave>m_20704_(ConquerorWave::new,MobCategory.MISC).m_20699_(.1f,.1f).m_20702_(32).m_20717_(1).m_20719_().m_20712_("demoniclegends:elder_conqueror_wave"));
    public static final RegistryObject<Item> WORM_EGG=null, MARS_EGG=null, WARCURY_EGG=null;
    /**
     * Registers an item named name plus "_spawn_egg". The registry object is cast to the Supplier
     * that ForgeSpawnEggItem expects, and a and b are passed as the egg's two colour arguments.
     */
    private static RegistryObject<Item> egg(String name,RegistryObject<? extends EntityType<? extends Mob>> type,int a,int b){ return DemonicLegends.ITEMS.register(name+"_spawn_egg",()->new ForgeSpawnEggItem((Supplier<? extends EntityType<? extends Mob>>)type,a,b,new Item.Properties())); }
    /**
     * Adapts ElderMarsEntity's constructor to the factory shape that EntityType<Mob> needs.
     */
    private static Mob mars(EntityType<Mob> type,Level level){ return new ElderMarsEntity(type,level); }
    /**
     * The body is empty on purpose: calling it triggers class initialisation, and that runs every
     * register call in the static field initialisers.
     */
    public static void initialize(){}
    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent event){
        GunkoEntity.createAttributes().m_22268_(Attributes.f_22276_,555).m_22268_(Attributes.f_22284_,25).m_22268_(Attributes.f_22281_,1).m_22268_(Attributes.f_22277_,100).m_22268_(Attributes.f_22282_,.75).m_22268_(Attributes.f_22279_,.3).m_22268_(Attributes.f_22278_,1).m_22265_();
        // Each put starts from GunkoEntity's attribute builder and overrides a few values. WORM
        // and MARS share 749.25 for the first attribute and WARCURY gets 832.5. MARS uses 20 where
        // the others use 25 and also sets f_22280_ to 0.6.
        event.put(WORM.get(),GunkoEntity.createAttributes().m_22268_(Attributes.f_22276_,749.25).m_22268_(Attributes.f_22284_,25).m_22268_(Attributes.f_22277_,100).m_22268_(Attributes.f_22278_,1).m_22265_());
        event.put(WARCURY.get(),GunkoEntity.createAttributes().m_22268_(Attributes.f_22276_,832.5).m_22268_(Attributes.f_22284_,25).m_22268_(Attributes.f_22277_,100).m_22268_(Attributes.f_22278_,1).m_22265_());
        event.put(MARS.get(),GunkoEntity.createAttributes().m_22268_(Attributes.f_22276_,749.25).m_22268_(Attributes.f_22284_,20).m_22268_(Attributes.f_22280_,.6).m_22268_(Attributes.f_22277_,100).m_22268_(Attributes.f_22278_,1).m_22265_());
    }
    @SubscribeEvent public static void creative(BuildCreativeModeTabContentsEvent event){}
    @SubscribeEvent public static void spawning(SpawnPlacementRegisterEvent event){
        // Looks up the IMUKO type in DemonicLegends.TYPES, with a raw cast so it fits register.
        // The REPLACE operation swaps in ElderHooks::imukoSpawn as its on-ground placement check,
        // measured against the MOTION_BLOCKING_NO_LEAVES heightmap.
        event.register((EntityType)DemonicLegends.TYPES.get(Profile.IMUKO).get(),SpawnPlacements.Type.ON_GROUND,Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,ElderHooks::imukoSpawn,SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
