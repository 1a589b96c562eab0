/*
 * Registers the young_shakuyaku monster entity type and its spawn egg on the mod bus, and gives
 * the entity BoaHancockEntity's attribute set. It adds the egg to the mod's creative tab. During
 * common setup it raises a health attribute's ceiling before calling YoungShakuyakuEntity.init.
 */
package com.obtevan.demoniclegends.update1958;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CastRegistry1958 {
    /**
     * The raw EntityType<?> from type() is cast back to a living-entity type where attributes are
     * attached.
     */
    public static final RegistryObject<EntityType<?>> SHAKUYAKU = DemonicLegends.ENTITIES.register("young_shakuyaku",CastRegistry1958::type);
    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("young_shakuyaku_spawn_egg",CastRegistry1958::egg);
    /**
     * Calling it forces class initialization, which runs the two register calls above.
     */
    public static void initialize(){}
    /**
     * Lifts the ceiling of Attributes.f_22276_ to at least HealthLimit1958.MINIMUM_CEILING before
     * the entity's own init; the boolean result of ensure is ignored.
     */
    public static void setupTask(){HealthLimit1958.ensure(Attributes.f_22276_,RangedAttribute.class);YoungShakuyakuEntity.init();}
    /**
     * Runs the setup as queued work through enqueueWork rather than directly inside the event
     * handler.
     */
    @SubscribeEvent public static void setup(FMLCommonSetupEvent event){event.enqueueWork(CastRegistry1958::setupTask);}
    public static YoungShakuyakuEntity make(EntityType<YoungShakuyakuEntity> type,Level level){return new YoungShakuyakuEntity(type,level);} 
    /**
     * Builds a MONSTER with a 0.6 by 1.8 box, tracking range 64 and update interval 3; make is the
     * factory each spawn goes through.
     */
    @SuppressWarnings("unchecked") public static EntityType<?> type(){return EntityType.Builder.m_20704_(CastRegistry1958::make,MobCategory.MONSTER).m_20699_(.6F,1.8F).setTrackingRange(64).setUpdateInterval(3).m_20712_("demoniclegends:young_shakuyaku");}
    /**
     * Takes the entity's registry object rather than the built type, plus the two egg colours.
     */
    public static Item egg(){return new ReliableEgg87((RegistryObject) SHAKUYAKU,0x42233B,0xC3A3B2,new Item.Properties());}
    /**
     * Reuses BoaHancockEntity's attribute builder, so this entity's stats follow that entity's.
     */
    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent event){event.put((EntityType<? extends LivingEntity>)SHAKUYAKU.get(),BoaHancockEntity.createAttributes().m_22265_());}
    /**
     * Adds the egg only when the tab being built is the mod's own TAB.
     */
    @SubscribeEvent public static void creative(BuildCreativeModeTabContentsEvent event){if(event.getTab()==DemonicLegends.TAB.get())event.accept(EGG);} 
}
