/*
 * Registers the Davy Jones entity type, the Cthulhu fruit item and its spawn egg on the mod's
 * deferred registers. During mod-bus setup it gives the entity its attributes and puts the fruit
 * and the egg in the mod's creative tab. makeForm builds an avatar that is already in Cthulhu
 * form.
 */
package com.obtevan.demoniclegends.cthulhu19518;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CthulhuRegistry19518 {
    public static final RegistryObject DAVY = DemonicLegends.ENTITIES.register("davy_d_jones", CthulhuRegistry19518::type);
    public static final RegistryObject FRUIT = DemonicLegends.ITEMS.register("cthulhu_devil_fruit", CthulhuRegistry19518::fruit);
    public static final RegistryObject EGG = DemonicLegends.ITEMS.register("davy_d_jones_spawn_egg", CthulhuRegistry19518::egg);
    /**
     * Empty, but calling it loads the class, which runs the three static registrations.
     */
    public static void initialize() {}

    public static DavyJonesEntity19518 make(EntityType type, Level level) {
        return new DavyJonesEntity19518(type, level);
    }

    /**
     * Returns null if the entity type cannot create an instance. The dimensions are refreshed
     * after the texture change, so the new mob takes the form's larger box at once.
     */
    public static Mob makeForm(Level level) {
        DavyJonesEntity19518 mob = (DavyJonesEntity19518) ((EntityType) DAVY.get()).m_20615_(level);
        if (mob != null) {
            mob.setTexture(CthulhuPolicy19518.FORM);
            mob.m_6210_();
        }
        return mob;
    }

    /**
     * The builder's base box is 0.9 by 2.45, with a tracking range of 32 and an update interval of
     * 3, though the entity overrides its dimensions.
     */
    public static EntityType<DavyJonesEntity19518> type() {
        return EntityType.Builder.m_20704_(CthulhuRegistry19518::make, MobCategory.MONSTER).m_20699_(0.9f, 2.45f)
                .setTrackingRange(32).setUpdateInterval(3).m_20712_("demoniclegends:davy_d_jones");
    }
    public static Item fruit() { return new CthulhuFruitItem19518(); }
    public static Item egg() { return new ReliableEgg87(DAVY, 3231042, 11774574, new Item.Properties()); }

    /**
     * Starts from Kaidou's attributes, then sets max health to 1800 and swim speed to 3.5.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put((EntityType) DAVY.get(), KaidouEntity.createAttributes()
                .m_22268_(Attributes.f_22276_, 1800).m_22268_(ForgeMod.SWIM_SPEED.get(), CthulhuPolicy19518.SWIM_SPEED).m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Both items go only into the mod's own tab.
        if (event.getTab() == DemonicLegends.TAB.get()) { event.accept(FRUIT); event.accept(EGG); }
    }

}
