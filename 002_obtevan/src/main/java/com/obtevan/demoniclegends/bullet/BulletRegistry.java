/*
 * Registers the douglas_bullet entity type and its spawn egg through the mod's shared ENTITIES and
 * ITEMS registers. It then listens on the mod event bus to give the entity its attributes and to
 * put the egg in the mod's creative tab. The egg holds BULLET as a registry object rather than a
 * resolved type. The two handlers call get() only while their events run.
 */
package com.obtevan.demoniclegends.bullet;

import com.obtevan.demoniclegends.DemonicLegends;

import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BulletRegistry {
    /**
     * The 1.8 and 5.4 values here match the dimensions that DouglasBulletEntity returns for every
     * pose, so both sizes should be changed together.
     */
    public static final RegistryObject<EntityType<DouglasBulletEntity>> BULLET = DemonicLegends.ENTITIES.register(
            "douglas_bullet", () -> EntityType.Builder.m_20704_(DouglasBulletEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.8f, 5.4f).m_20702_(32).m_20717_(2).m_20719_()
                    .m_20712_("demoniclegends:douglas_bullet"));
    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("douglas_bullet_spawn_egg", () ->
            new ForgeSpawnEggItem(BULLET, 0x17171C, 0xD5C581, new Item.Properties()));

    /**
     * The body is empty, but calling it loads this class, and loading the class runs the static
     * register calls above.
     */
    public static void initialize() {
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Reuses the parent class's attribute builder, so the bullet gets the same attribute set
        // as MonkeyDGarpEntity.
        event.put(BULLET.get(), MonkeyDGarpEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // The tab check is an identity comparison against the mod's own tab, so every other tab
        // receives nothing.
        if (event.getTab() == DemonicLegends.TAB.get()) event.accept(EGG);
    }
}
