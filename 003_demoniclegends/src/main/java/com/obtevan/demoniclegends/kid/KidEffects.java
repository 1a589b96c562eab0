/*
 * Server-side particle and sound helpers: sparks sends tinted dust through CosmeticParticles,
 * sound plays a vanilla sound by id, impact combines both, and crater runs a bounded explosion
 * before an impact effect.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Small, capped cosmetic particle and sound helpers. */
public final class KidEffects {
    public static void sparks(ServerLevel l, Vec3 pos, int amount) {
        // At most 12 particles are sent, whatever amount is asked.
        CosmeticParticles.send(l, new DustParticleOptions(new Vector3f(0.80f, 0.08f, 0.65f), 1.2f),
                pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.min(12, amount), 0.45, 0.45, 0.45, 0.04);
    }
    public static void sound(ServerLevel l, Vec3 pos, String id, float pitch) {
        // Ids are looked up under the minecraft namespace; an unknown id plays nothing.
        SoundEvent e = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", id));
        if (e != null) l.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, e, SoundSource.HOSTILE, 1.5f, pitch);
    }
    public static void impact(ServerLevel l, Vec3 pos, int power) {
        sparks(l, pos, 8);
        // Power above zero picks the explosion sound; zero or less picks the anvil landing.
        sound(l, pos, power > 0 ? "entity.generic.explode" : "block.anvil.land", 0.7f);
    }
    public static void crater(ServerLevel l, LivingEntity owner, Vec3 pos, int power) {
        // The blast center sits .35 below pos; impact then gets power 2, so a crater always uses
        // the explosion sound.
        ImpactExplosion.detonateBounded(l, owner, null, pos.m_82520_(0, -0.35, 0), 2f, power, true, true, 2f, power);
        impact(l, pos, 2);
    }
    private KidEffects() {}
}
