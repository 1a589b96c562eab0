/*
 * Swaps the registry id that Covenant.rank looks up for an entity's type. Every call to that
 * lookup inside rank goes through this redirect, which receives the type being looked up plus
 * rank's entity argument.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.fruits.FruitCatalog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * A fed crewmate whose fruit is not the Imu fruit is ranked by the entity type id saved in its
 * original data instead of its current type.
 */
@Mixin(targets = "com.obtevan.demoniclegends.standalone.Covenant", remap = false)
public abstract class CrewCovenantRoleMixin {
    @Redirect(method = "rank",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;m_20613_(Lnet/minecraft/world/entity/EntityType;)Lnet/minecraft/resources/ResourceLocation;"),
            remap = false)
    private static ResourceLocation original(EntityType<?> type, LivingEntity covenant) {
        // All three conditions must hold: the crewmate is fed, its saved original data exists, and
        // its fruit's canonical id is not the Imu fruit.
        if (CrewFruitCombat.fed(covenant)
                && covenant.getPersistentData().m_128441_("CrewFruitOriginal190")
                && !FruitCatalog.canonical(CrewFruitCombat.fruit(covenant)).equals("demoniclegends:imu_devil_fruit")) {
            String original = covenant.getPersistentData().m_128469_("CrewFruitOriginal190")
                    .m_128461_("id");
            // An empty saved id falls back to the real type's id below; a non-empty one must parse
            // as a resource location, since the constructor rejects other strings.
            if (!original.isEmpty())
                return new ResourceLocation(original);
        }
        return EntityType.m_20613_(type);
    }
}
