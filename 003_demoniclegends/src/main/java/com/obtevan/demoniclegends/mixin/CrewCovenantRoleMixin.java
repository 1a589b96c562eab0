/*
 * Redirects the type-id lookup inside Covenant's rank. A fruit-fed body holding a
 * CrewFruitOriginal190 tag is ranked by the id saved in that tag. Unfed entities, imu devil fruit
 * bodies and empty saved ids fall back to the normal lookup for the current type.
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
 * Fruit-fed bodies that keep their original form are ranked by the entity id
 * stored for that form instead of their current type.
 */
@Mixin(targets = "com.obtevan.demoniclegends.standalone.Covenant", remap = false)
public abstract class CrewCovenantRoleMixin {
    @Redirect(method = "rank", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/EntityType;m_20613_(Lnet/minecraft/world/entity/EntityType;)Lnet/minecraft/resources/ResourceLocation;"))
    private static ResourceLocation original(EntityType<?> type, LivingEntity entity) {
        if (CrewFruitCombat.fed(entity)
                && entity.getPersistentData().m_128441_("CrewFruitOriginal190")
                && !FruitCatalog.canonical(CrewFruitCombat.fruit(entity)).equals("demoniclegends:imu_devil_fruit")) {
            String id = entity.getPersistentData()
                    .m_128469_("CrewFruitOriginal190").m_128461_("id");
            if (!id.isEmpty()) {
                return new ResourceLocation(id);
            }
        }
        return EntityType.m_20613_(type);
    }
}
