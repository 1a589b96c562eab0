/*
 * Defines the demonic damage type key and a factory for damage sources of that type. A Forge hurt
 * listener raises damage dealt by a transformed Imu. The type key lives under the ImuMod.ID
 * namespace, while the listener class is registered under ImuMod.MOD_ID.
 */
package com.obtevan.neronaimu;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ImuMod.MOD_ID)
public final class DemonicDamage {
    public static final ResourceKey<DamageType> TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(ImuMod.ID, "demonic"));

    /**
     * Looks up TYPE in the level's damage type registry and wraps it with the given direct entity
     * and owner, either of which is passed through as is.
     */
    public static DamageSource source(Level level, Entity direct, Entity owner) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(TYPE), direct, owner);
    }

    /**
     * LOWEST priority makes this run after listeners of higher priority, so the 1.4 factor scales
     * whatever amount they leave. For example, 10 becomes 14.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void strengthen(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof ImuEntity imu && imu.transformed() && !event.getSource().m_276093_(TYPE) && !event.getSource().m_19385_().equals("weapon_hex")) {
            // A transformed Imu hits harder, except with demonic or hex damage.
            event.setAmount(event.getAmount() * 1.4F);
        }
    }

}
