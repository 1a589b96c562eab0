/*
 * Stops Sommers from hitting or targeting Imu and rescales Sommers' health every tick through
 * SommersHealth. Both handlers identify Sommers by registry path alone.
 */
package com.obtevan.demoniclegends.upgrade;

import net.mcreator.minepiece.entity.ImuEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps Sommers from attacking or targeting Imu and normalizes Sommers' health.
 */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class SommersBalance {
    public static boolean sommers(Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Compares only the path, so a type named "sommers" in any namespace matches.
        return id != null && id.m_135815_().equals("sommers");
    }

    /** Sommers treats Imu as an ally. */
    public static boolean ally(LivingEntity legend, Entity entity) {
        // Null-safe: sommers returns false for a null legend.
        return sommers(legend) && entity instanceof ImuEntity;
    }

    /** Maps incoming projectile damage to 3.25 for hits up to 5, otherwise 19.5. */
    public static float projectile(float incoming) {
        // The threshold is inclusive: 5.0 maps to 3.25, and 5.01 maps to 19.5.
        return incoming <= 5.0F ? 3.25F : 19.5F;
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        // Sources without a living causing entity give null, which ally rejects.
        LivingEntity source = event.getSource().m_7639_() instanceof LivingEntity living ? living : null;
        if (ally(source, event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        // LOWEST priority runs this after other listeners for the tick.
        if (!(event.getEntity() instanceof Mob mob) || !sommers(mob)) return;
        SommersHealth.normalize(mob);
        // Clears a target that is Imu, so the attack handler is not the only guard.
        if (ally(mob, mob.m_5448_())) mob.m_6710_(null);
    }
}
