/*
 * Keeps a Killingham's omen armor state set once its health first reaches half or below, and
 * brings it back after a reload. Both the tick listener and the level-join listener call check.
 * check stores FLAG in persistent data and sets the synced OmenSync value. Because the synced
 * value is defined as false, the persistent FLAG is what lets a reloaded entity regain the state
 * without meeting the health rule again. The smoke burst and equip sound play only on the first
 * awakening, and active is the query the client name-tag code uses.
 */
package com.obtevan.demoniclegends.update1989;

import com.obtevan.demoniclegends.update19812.OmenFruit71;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class OmenArmor {
    /**
     * Persistent-data key. Once it is true, check restores the synced state on a later tick or
     * join without testing health again.
     */
    public static final String FLAG = "KillinghamOmenArmor1989";

    /**
     * Only a Killingham whose synced ACTIVE value is true passes true into OmenFruit71.visual, and
     * the result is whatever that call returns.
     */
    public static boolean active(LivingEntity entity) {
        return OmenFruit71.visual(entity, entity instanceof NativeHumans.Killingham && OmenSync.active(entity));
    }

    public static void check(NativeHumans.Killingham killingham) {
        // Entities already synced exit here. After the first success, the rest of check runs once
        // per entity load instead of every tick.
        if (killingham.m_9236_().f_46443_ || !killingham.m_6084_() || OmenSync.active(killingham)) return;
        boolean loaded = killingham.getPersistentData().m_128471_(FLAG);
        // Example: with max health 300, health 150 passes OmenRules.awaken because 150 <= 150,
        // while 151 fails. Health 0 also fails, so a dying entity never awakens here.
        if (!loaded && !OmenRules.awaken(killingham.m_21223_(), killingham.m_21233_(), false, true)) return;
        killingham.getPersistentData().m_128379_(FLAG, true);
        OmenSync.set(killingham);
        // When loaded is true this is a restore, so the effects are skipped. The pattern binding
        // also limits the effects to a ServerLevel.
        if (loaded || !(killingham.m_9236_() instanceof ServerLevel level)) return;
        // Both the particle and the sound are looked up by id on each awakening. A missing or
        // non-simple particle type skips the burst, and a null sound skips the sound.
        if ((ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft", "large_smoke")) instanceof SimpleParticleType burst)
            level.m_8767_(burst, killingham.m_20185_(), killingham.m_20186_() + 1.7, killingham.m_20189_(), 14, 0.7, 1.2, 0.7, 0.02);
        SoundEvent impact = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "item.armor.equip_netherite"));
        if (impact != null) killingham.m_5496_(impact, 1.1F, 0.7F);
    }

    /**
     * HIGHEST priority runs check before normal-priority listeners of the same tick event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof NativeHumans.Killingham killingham) check(killingham);
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof NativeHumans.Killingham killingham) check(killingham);
    }

    private OmenArmor() {
    }
}
