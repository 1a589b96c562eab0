/*
 * Turns a nightmare's kind stats into attack waves. Each move picks a centre, a size and a damage
 * and passes them to NightmareWave.emit; some moves also send particles, apply an effect or raise
 * a persistent-data counter.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

public final class NightmareCombat {
    /**
     * Builds a point in front of the entity. The m_20154_ vector has its middle component zeroed,
     * goes through m_82541_, is scaled by 0.8 × reach and is added to m_20182_. With OGRE's reach
     * of 13 the scale is 10.4.
     */
    public static Vec3 impact(NightmareEntity n) {
        return n.m_20182_().m_82549_(new Vec3(n.m_20154_().f_82479_, 0, n.m_20154_().f_82481_).m_82541_().m_82490_(n.kind().reach * 0.8));
    }
    public static void groundPunch(NightmareEntity n) {
        Vec3 pos = impact(n);
        // The wave size is 1.65 × reach and it deals full kind damage, so OGRE gets 21.45 and 28.
        // The last flag is true only for ZAZA.
        NightmareWave.emit(n, pos, (float) n.kind().reach * 1.65f, n.kind().damage, n.kind() == NightmareKind.ZAZA);
        CosmeticParticles.send((ServerLevel) n.m_9236_(), ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + .2, pos.f_82481_, 12, 5, 1, 5, 0.1);
        n.getPersistentData().m_128405_("NightmareGroundPunches", n.getPersistentData().m_128451_("NightmareGroundPunches") + 1);
    }
    public static void sweep(NightmareEntity n) {
        NightmareWave.emit(n, impact(n), (float) n.kind().reach * 1.25f, n.kind().damage * .75f, false);
        n.getPersistentData().m_128405_("NightmareSweeps", n.getPersistentData().m_128451_("NightmareSweeps") + 1);
    }
    /**
     * Applies an effect with duration 80 and amplifier 0, then emits a fixed size-28, zero-damage
     * wave centred on the entity itself.
     */
    public static void rainGuard(NightmareEntity n) { n.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0, false, true)); NightmareWave.emit(n, n.m_20182_(), 28, 0, true); }
    public static void bite(NightmareEntity n) { NightmareWave.emit(n, impact(n), (float) n.kind().reach * .7f, n.kind().damage, false); }
    public static void scratch(NightmareEntity n) { NightmareWave.emit(n, impact(n), (float) n.kind().reach, n.kind().damage * .8f, false); }
    public static void storm(NightmareEntity n) { NightmareWave.emit(n, n.m_5448_() == null ? impact(n) : n.m_5448_().m_20182_(), 24, n.kind().damage, false); }
    public static void waterSurge(NightmareEntity n) { NightmareWave.emit(n, impact(n), 45f, 18f, true); n.getPersistentData().m_128405_("ZazaWaterSurges", n.getPersistentData().m_128451_("ZazaWaterSurges") + 1); }
}
