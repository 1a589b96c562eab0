/*
 * Server-side visual, sound and terrain helpers for wind moves, all keyed to the caster's level.
 * ring draws green-tinted dust through FenrirEffects, sound maps a short kind name to a vanilla
 * sound, and blast combines a ring with optional terrain damage.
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
    public static final DustParticleOptions AIR =
            new DustParticleOptions(new Vector3f(0.61F, 1.0F, 0.72F), 1.1F);

    /**
     * Does nothing when the caster's level is not a ServerLevel.
     */
    public static void ring(LivingEntity caster, Vec3 center, double radius, int count) {
        if (caster.m_9236_() instanceof ServerLevel level)
            FenrirEffects.ring(level, center, radius, AIR, count);
    }

    /**
     * Unknown kinds fall back to the default sound id. A registry miss returns null, which is
     * skipped.
     */
    public static void sound(LivingEntity caster, String kind, float volume) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft",
                switch (kind) {
                    case "slash" -> "entity.player.attack.sweep";
                    case "beam" -> "item.trident.riptide_3";
                    case "dragon" -> "entity.ender_dragon.growl";
                    case "storm" -> "item.elytra.flying";
                    default -> "entity.evoker.prepare_attack";
                }));
        // The sound plays at the caster's position in the HOSTILE category with a fixed pitch of
        // 1.1.
        if (sound != null)
            caster.m_9236_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), sound,
                    SoundSource.HOSTILE, volume, 1.1F);
    }

    /**
     * The 16-particle ring is always drawn. Terrain damage is added only in a ServerLevel when the
     * environmentalDamage config is on and TerrainRules.allowed passes.
     */
    public static void blast(LivingEntity caster, Vec3 center, double radius) {
        ring(caster, center, radius, 16);
        // The derived arguments are capped: radius 4 gives 2.0 and 8.0, while radius 12 gives 5.0
        // and 16.0.
        if (caster.m_9236_() instanceof ServerLevel level && WindRegistry.TERRAIN.get()
                && TerrainRules.allowed(level))
            CombatTerrain.blast(caster, center, radius, Math.min(5.0, radius * 0.5), (float) Math.min(16.0, radius * 2.0));
    }

    private WindEffects() {}
}
