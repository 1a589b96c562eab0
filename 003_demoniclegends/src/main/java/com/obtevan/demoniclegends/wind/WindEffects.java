/*
 * Server-side effect helpers built on one another: ring draws the shared AIR dust in a circle via
 * FenrirEffects, sound maps a keyword to a vanilla sound and plays it at the entity, and blast
 * draws a 16-particle ring before optionally calling CombatTerrain.blast.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.fenrir.FenrirEffects;
import com.obtevan.demoniclegends.performance.CombatTerrain;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class WindEffects {
    public static final DustParticleOptions AIR = new DustParticleOptions(
            new Vector3f(0.61F, 1.0F, 0.72F), 1.1F);

    public static void ring(LivingEntity user, Vec3 center, double radius, int count) {
        if (user.m_9236_() instanceof ServerLevel level) FenrirEffects.ring(level, center, radius, AIR, count);
    }

    public static void sound(LivingEntity entity, String sound, float volume) {
        String id = switch (sound) {
            case "slash" -> "entity.player.attack.sweep";
            case "beam" -> "item.trident.riptide_3";
            case "dragon" -> "entity.ender_dragon.growl";
            case "storm" -> "item.elytra.flying";
            // Unknown keywords fall back to this sound instead of failing.
            default -> "entity.evoker.prepare_attack";
        };
        SoundEvent registered = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", id));
        // A missing registry entry skips playback; the null player argument excludes no listener,
        // and pitch is fixed at 1.1.
        if (registered != null) entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(),
                entity.m_20189_(), registered, SoundSource.HOSTILE, volume, 1.1F);
    }

    public static void blast(LivingEntity user, Vec3 center, double radius) {
        ring(user, center, radius, 16);
        // Terrain work needs a server level, the TERRAIN flag and TerrainRules.allowed; radius 4
        // passes 2.0 and 8.0, while radius 12 is capped to 5.0 and 16.0.
        if (user.m_9236_() instanceof ServerLevel level && WindRegistry.TERRAIN.get()
                && TerrainRules.allowed(level))
            CombatTerrain.blast(user, center, radius,
                    Math.min(5.0, radius * 0.5), (float) Math.min(16.0, radius * 2.0));
    }
    private WindEffects() {}
}
