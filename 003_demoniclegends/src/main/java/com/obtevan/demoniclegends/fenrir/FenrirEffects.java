/*
 * Spawns cosmetic particles and plays sounds for Fenrir moves, and forwards terrain blasts when
 * config and terrain rules allow. Point and debris draw from one budget of 96 particles per level
 * per tick, and ring and bolt go through point, so all four share that cap.
 */
package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.performance.CombatTerrain;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class FenrirEffects {
    /**
     * Per level: slot 0 holds the tick the count was last reset and slot 1 the particles spent in
     * that tick; a new tick zeroes the count before anything is spent.
     */
    private static final Map<ServerLevel, long[]> BUDGET = new WeakHashMap<>();
    public static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(0.95f, 0.64f, 0.15f), 1.3f);
    public static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.75f, 0.035f, 0.025f), 1.6f);
    public static final DustParticleOptions DARK = new DustParticleOptions(new Vector3f(0.13f, 0.16f, 0.23f), 2.0f);

    public static void point(ServerLevel level, Vec3 position, ParticleOptions options, int requested, double spread) {
        var usage = BUDGET.computeIfAbsent(level, unused -> new long[2]);
        long tick = level.m_46467_();
        if (usage[0] != tick) {
            usage[0] = tick;
            usage[1] = 0L;
        }
        // Clamp to what is left: with 90 already spent, a request of 10 yields 6 and any further
        // call this tick returns early; a zero or negative request also stops here.
        int count = Math.min(requested, 96 - (int) usage[1]);
        if (count <= 0) {
            return;
        }
        usage[1] += count;
        CosmeticParticles.send(level, options, position.f_82479_, position.f_82480_, position.f_82481_, count,
                spread, spread * 0.5, spread, 0.015D);
    }

    public static void debris(LivingEntity source, Vec3 point, Vec3 motion) {
        if (!(source.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        var stand = BlockPos.m_274561_(point.f_82479_, source.m_20186_() - 0.12D, point.f_82481_);
        // The block just under the source's feet, at the hit's x and z, supplies the texture;
        // unloaded ground or air gives none, so no debris is sent.
        if (!level.m_46805_(stand)) {
            return;
        }

        var ground = level.m_8055_(stand);
        if (ground.m_60795_()) {
            return;
        }

        var usage = BUDGET.computeIfAbsent(level, unused -> new long[2]);
        long tick = level.m_46467_();
        if (usage[0] != tick) {
            usage[0] = tick;
            usage[1] = 0L;
        }

        // At most two fragments, trimmed by the same shared budget as point.
        int allowance = Math.min(2, 96 - (int) usage[1]);
        if (allowance <= 0) {
            return;
        }

        usage[1] += allowance;
        var debris = new BlockParticleOption(ParticleTypes.f_123794_, ground);
        // Each fragment is sent with a count of 0 and sits 0.18 to either side on x. Its x and z
        // offsets are the motion reversed and scaled by 0.7, and its upward offset is 0.28, then
        // 0.36.
        for (int index = 0; index < allowance; index++) {
            CosmeticParticles.send(level, debris,
                    point.f_82479_ + (index == 0 ? -0.18D : 0.18D),
                    point.f_82480_,
                    point.f_82481_,
                    0,
                    -motion.f_82479_ * 0.7D,
                    0.28D + index * 0.08D,
                    -motion.f_82481_ * 0.7D,
                    0.7D);
        }
    }

    /**
     * Places count single particles evenly on a flat circle 0.1 above center; count 4 gives angles
     * 0, π/2, π and 3π/2, and count 0 draws nothing.
     */
    public static void ring(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int count) {
        for (int index = 0; index < count; index++) {
            double angle = Math.PI * 2D * index / count;
            point(level, center.m_82520_(Math.cos(angle) * radius, 0.1D, Math.sin(angle) * radius), particle, 1, 0D);
        }
    }

    /**
     * Stacks seven particles 1.7 apart, up to 10.2 above the point, alternating red and dark. Each
     * is turned 2.2 radians further on a 0.5 radius, so the column twists.
     */
    public static void bolt(ServerLevel level, Vec3 point) {
        for (int index = 0; index < 7; index++) {
            var color = index % 2 == 0 ? RED : DARK;
            point(level, point.m_82520_(Math.sin(index * 2.2D) * 0.5D, index * 1.7D,
                    Math.cos(index * 2.2D) * 0.5D), color, 1, 0D);
        }
    }

    /**
     * An unknown name plays nothing; otherwise the sound plays to everyone nearby at the source,
     * raised by half its height but never more than 3 blocks.
     */
    public static void sound(LivingEntity source, String name, float volume, float pitch) {
        var sound = FenrirRegistry.AUDIO.get(name);
        if (sound != null) {
            source.m_9236_().m_6263_(null, source.m_20185_(),
                    source.m_20186_() + Math.min(3.0D, source.m_20206_() * 0.5D),
                    source.m_20189_(), sound.get(), SoundSource.HOSTILE, volume, pitch);
        }
    }

    public static void thunder(ServerLevel level, Vec3 point) {
        var sound = ForgeRegistries.SOUND_EVENTS.getValue(
                new ResourceLocation("minecraft", "entity.lightning_bolt.thunder"));
        if (sound != null) {
            level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, sound, SoundSource.WEATHER, 2.0F, 0.8F);
        }
    }

    /**
     * Radius 6 and strength 4 become 3.3 and 8 for the blast; those two values stop growing at 5
     * and 16.
     */
    public static void terrain(LivingEntity source, Vec3 center, float strength, float radius) {
        if (!(source.m_9236_() instanceof ServerLevel level)
                || !FenrirConfig.TERRAIN.get()
                || !TerrainRules.allowed(level)) {
            return;
        }

        CombatTerrain.blast(source, center, radius, Math.min(5.0D, radius * 0.55D), Math.min(16F, strength * 2F));
    }

    private FenrirEffects() {
    }
}
