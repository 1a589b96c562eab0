/*
 * Reports whether an entity has a haoshoku infusion effect from either of two mod namespaces,
 * looking each effect up in the Forge registry on every call.
 */
package com.obtevan.demoniclegends.standalone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Checks whether an entity carries one of the haoshoku infusion effects. */
public final class InfusionSources {
    private static final ResourceLocation[] IDS = {
            new ResourceLocation("demoniclegends", "haoshoku_infusion"),
            new ResourceLocation("voidcentury", "haoshoku_infusion")};

    public static boolean infused(Entity source) {
        // Null and non-living entities cannot hold effects, so they return false.
        if (!(source instanceof LivingEntity living)) return false;
        for (ResourceLocation id : IDS) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            // An id with no registered effect is skipped, so if one mod is absent the other's
            // effect is still checked.
            if (effect != null && living.m_21023_(effect)) return true;
        }
        return false;
    }

    private InfusionSources() {}
}
