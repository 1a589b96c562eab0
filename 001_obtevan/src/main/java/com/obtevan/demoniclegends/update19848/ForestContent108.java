/*
 * Registers the tree and root entity types on the mod bus and gives each one its attribute set.
 * register builds both types inside the registry callback and stores them in TREE and ROOT.
 * attributes and create then read those fields, so they must run after registration.
 */
package com.obtevan.demoniclegends.update19848;

import net.mcreator.minepiece.entity.RyokugyuEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ForestContent108 {

    /**
     * Filled both by this holder and by the direct assignment in the builder methods; it is null
     * until registration.
     */
    @ObjectHolder(value = "demoniclegends:forest_colossus", registryName = "minecraft:entity_type")
    public static EntityType<TreeEntity108> TREE;

    @ObjectHolder(value = "demoniclegends:forest_root", registryName = "minecraft:entity_type")
    public static EntityType<RootEntity108> ROOT;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, h -> {
            h.register(new ResourceLocation("demoniclegends", "forest_colossus"), newEraCreateTREE143());
            h.register(new ResourceLocation("demoniclegends", "forest_root"), newEraCreateROOT143());
        });
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // The tree starts from RyokugyuEntity's attributes with three values overridden; the root
        // uses base living attributes with ROOT_HEALTH, 100.
        event.put(TREE, RyokugyuEntity.createAttributes().m_22268_(Attributes.f_22276_, 550.0).m_22268_(Attributes.f_22279_, 0.28).m_22268_(Attributes.f_22278_, 0.9).m_22265_());
        event.put(ROOT, LivingEntity.m_21183_().m_22268_(Attributes.f_22276_, ForestRules108.ROOT_HEALTH).m_22268_(Attributes.f_22278_, 1.0).m_22265_());
    }

    public static Mob create(Level level) {
        // Throws a NullPointerException if called before registration, because TREE is still null.
        return (Mob) TREE.m_20615_(level);
    }

    private ForestContent108() {
    }

    private static EntityType newEraCreateTREE143() {
        // The hitbox is WIDTH by HEIGHT, 7.2 by 22, the same size that publish sends through
        // FruitForms.
        TREE = EntityType.Builder.m_20704_(TreeEntity108::new, MobCategory.CREATURE).m_20699_(ForestRules108.WIDTH, ForestRules108.HEIGHT).m_20702_(16).m_20717_(2).m_20712_("demoniclegends:forest_colossus");
        return TREE;
    }

    private static EntityType newEraCreateROOT143() {
        // Roots use a fixed 1.1 by 1.1 hitbox in the MISC category.
        ROOT = EntityType.Builder.m_20704_(RootEntity108::new, MobCategory.MISC).m_20699_(1.1F, 1.1F).m_20702_(16).m_20717_(2).m_20712_("demoniclegends:forest_root");
        return ROOT;
    }
}
