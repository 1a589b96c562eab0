/*
 * Defines three attack skills each for the "cerberus" and "ragnir" keys and registers them with
 * SkillEngine. Each skill method is a per-tick callback: it reads x.tick() and fires voices,
 * particles, sounds and attacks at fixed tick values, then calls x.finish() once its last tick is
 * reached. All state comes through the CombatContext, and the class keeps none of its own.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
final class CerberusRagnirSkills {

	private CerberusRagnirSkills() {
	}

	static void registerSkills() {
		// Each call groups three skills under one key, and the method reference is the body run
		// for that skill.
		SkillEngine.register("cerberus", SkillEngine.skill(9300, 0.0, 12.0, 120, CerberusRagnirSkills::bladeSweep),
				SkillEngine.skill(9301, 4.0, 24.0, 200, CerberusRagnirSkills::scrambleFlames),
				SkillEngine.skill(9302, 0.0, 8.0, 160, CerberusRagnirSkills::neckFlames));
		SkillEngine.register("ragnir", SkillEngine.skill(9310, 0.0, 14.0, 140, CerberusRagnirSkills::frostBreath),
				SkillEngine.skill(9311, 2.0, 20.0, 180, CerberusRagnirSkills::crystalStorm),
				SkillEngine.skill(9312, 2.0, 14.0, 200, CerberusRagnirSkills::iceSlam));
	}

	// Three slashes fanned out horizontally in front
	private static void bladeSweep(CombatContext x) {
		int t = x.tick();
		// holdStill is called on every tick, not only at tick 0, so the mob stays in place for the
		// whole skill.
		x.holdStill();
		if (t == 0) {
			x.faceTarget();
			x.playVoice("vc_mouth_blades");
		}
		if (t == 8) {
			x.faceTarget();
			// The slashes start ahead of the origin by 0.4 of the mob's bounding-box width.
			Vec3 front = x.origin().m_82549_(x.forward().m_82490_(x.mob.m_20205_() * 0.4));
			// i takes -12, 0 and 12, so the three arcs point straight along the look direction and
			// 12 degrees to either side around the vertical axis.
			for (int i = -12; i <= 12; i += 12) {
				x.slashArc(front, x.lookDirection().m_82524_((float) Math.toRadians(i)), 9.0, 26.0, 2.0, 1.5, 5, true, (ParticleOptions) MinepieceModParticleTypes.PARTICLE_SLASH.get());
			}
			x.playSoundByName("sword_sweep", front, 1.5F, 0.7F);
			x.playSound(SoundEvents.f_11669_, front, 0.6F, 1.6F);
		}
		if (t >= 18)
			x.finish();
	}

	// Three fire streams converge on the target, then explode
	private static void scrambleFlames(CombatContext x) {
		int t = x.tick();
		x.holdStill();
		Vec3 anchor = x.origin().m_82520_(0, x.mob.m_20206_() * 0.3, 0);
		if (t == 0) {
			x.faceTarget();
			x.trackTarget();
			x.playVoice("vc_scramble");
			x.playSound(SoundEvents.f_11705_, anchor, 1.5F, 0.6F);
		}
		// Tracking repeats each tick up to tick 14 and then stops.
		if (t <= 14)
			x.trackTarget();
		Vec3 target = x.targetPos();
		if (t < 10)
			x.spawnParticles(ParticleTypes.f_123744_, anchor, 6, 1.0, 0.05);
		if (t >= 10 && t < 24) {
			// a runs from 0 at tick 10 to 13/14, about 0.93, at tick 23, so the streams close on
			// the target without reaching it before the tick 24 explosion.
			double a = (t - 10) / 14.0;
			for (int i = -1; i <= 1; i++) {
				// i * 1.2f is in radians, so the three start points fan out about 69 degrees
				// apart, 2 blocks out from the anchor and 4 blocks up.
				Vec3 p = anchor.m_82549_(x.forward().m_82524_(i * 1.2f).m_82490_(2.0)).m_82520_(0, 4, 0);
				// g lies on the line from p to one block above the target, at fraction a; at tick
				// 17, a is 0.5 and g is the midpoint.
				Vec3 g = p.m_82549_(target.m_82520_(0, 1, 0).m_82546_(p).m_82490_(a));
				x.spawnParticles(ParticleTypes.f_123744_, g, 4, 0.3, 0.02);
				x.spawnParticles((ParticleOptions) MinepieceModParticleTypes.PARTICLE_SLASH.get(), g, 1, 0.1, 0.0);
			}
		}
		if (t == 24) {
			x.areaAttack(target.m_82520_(0, 1, 0), 30.0, 5.0, 2.0, 5, true);
			x.igniteArea(target, 2.5, 4);
			x.particleRing(ParticleTypes.f_123744_, target, 2.5, 18);
			x.playSoundByName("flame_explode", target, 1.5F, 0.8F);
		}
		if (t >= 34)
			x.finish();
	}

	// Flames gather, then burst outward around itself
	private static void neckFlames(CombatContext x) {
		int t = x.tick();
		x.holdStill();
		// The fire and rings are centred on the mob's position, while the damage at tick 10 is
		// centred on origin().
		Vec3 mouth = x.mob.m_20182_();
		if (t == 0)
			x.playVoice("vc_neck_flames");
		if (t < 10)
			x.spawnParticles(ParticleTypes.f_123744_, x.origin().m_82520_(0, x.mob.m_20206_() * 0.3, 0), 4, 1.0, 0.04);
		if (t == 10) {
			x.areaAttack(x.origin(), 22.0, 10.0, 2.0, 5, false);
			x.igniteArea(mouth, 5.0, 4);
			x.playSoundByName("flame_explode", mouth, 1.5F, 0.7F);
		}
		if (t >= 10 && t <= 14)
			x.particleRing((ParticleOptions) MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), mouth, 2.0 + (t - 10) * 1.2, 20);
		if (t >= 18)
			x.finish();
	}

	// Cone of frost in front
	private static void frostBreath(CombatContext x) {
		int t = x.tick();
		x.holdStill();
		if (t == 0) {
			x.faceTarget();
			x.playVoice("vc_frost_breath");
			x.playSoundByName("ice_generate", x.origin(), 1.2F, 0.8F);
		}
		// Recomputed each tick because faceTarget can turn the mob; the point is half a width
		// forward and 0.2 of the height up.
		Vec3 mouth = x.origin().m_82549_(x.forward().m_82490_(x.mob.m_20205_() * 0.5)).m_82520_(0, x.mob.m_20206_() * 0.2, 0);
		if (t >= 6 && t <= 24) {
			x.faceTarget();
			x.particleCone(ParticleTypes.f_175821_, mouth, x.lookDirection(), 12.0, 20.0, 14);
			x.particleCone((ParticleOptions) MinepieceModParticleTypes.PARTICLE_ICE.get(), mouth, x.lookDirection(), 12.0, 20.0, 4);
			// Damage lands on ticks 10, 16 and 22; the last hit passes 12 instead of 0 as its
			// final argument.
			if (t == 10 || t == 16)
				x.coneAttack(mouth, x.lookDirection(), 12.0, 20.0, 6.0, 0.3, 0);
			if (t == 22)
				x.coneAttack(mouth, x.lookDirection(), 12.0, 20.0, 6.0, 0.3, 12);
		}
		if (t >= 28)
			x.finish();
	}

	// Ice gathers above itself, then strikes the target's position
	private static void crystalStorm(CombatContext x) {
		int t = x.tick();
		x.holdStill();
		if (t == 0) {
			x.faceTarget();
			x.playVoice("vc_crystal");
			x.playSoundByName("ice_generate", x.origin(), 1.5F, 1.2F);
		}
		if (t <= 10)
			x.trackTarget();
		if (t < 14) {
			// The ring rises 0.3 per tick, from height 1.0 at tick 0 to 4.9 at tick 13.
			Vec3 base = x.mob.m_20182_().m_82520_(0, 1.0 + t * 0.3, 0);
			x.particleRing((ParticleOptions) MinepieceModParticleTypes.PARTICLE_ICE.get(), base, 2.5, 10);
			x.spawnParticles(ParticleTypes.f_175830_, base, 4, 1.5, 0.05);
		}
		if (t == 14) {
			// Read at tick 14, four ticks after tracking stopped at tick 10.
			Vec3 t2 = x.targetPos();
			x.strikeAt(t2);
			x.areaAttack(t2.m_82520_(0, 1, 0), 26.0, 6.0, 1.5, 9, false);
			x.particleBurst((ParticleOptions) MinepieceModParticleTypes.PARTICLE_THUNDER_LIGHT_BLUE.get(), t2, 8.0, 0.4);
			x.playSoundByName("thunder_impact", t2, 2.0F, 1.2F);
		}
		if (t >= 22)
			x.finish();
	}

	// Leaps at the target and slams down on landing
	private static void iceSlam(CombatContext x) {
		int t = x.tick();
		if (t == 0) {
			x.faceTarget();
			x.trackTarget();
			x.playVoice("vc_ice_slam");
		}
		// Held only for the first 6 ticks so that leap can move the mob afterwards.
		if (t < 6)
			x.holdStill();
		// leap is called on every tick, and the landing effects run only on a tick where it
		// returns true, at the mob's position then.
		if (x.leap(t, 6, 1.1, 1.6, 34)) {
			Vec3 at = x.mob.m_20182_();
			x.playVoice("vc_ice_slam_land");
			x.areaAttack(at, 32.0, 9.0, 2.5, 12, true);
			x.shockwave(at, 2.0, 3.0);
			x.particleRing((ParticleOptions) MinepieceModParticleTypes.PARTICLE_ICE.get(), at, 4.0, 24);
			x.spawnParticles(ParticleTypes.f_175821_, at.m_82520_(0, 1, 0), 30, 3.0, 0.05);
			x.playSoundByName("ice_generate", at, 2.0F, 0.6F);
			x.playSoundByName("stone_crash", at, 1.5F, 0.8F);
		}
		int co = x.landingTick();
		// The skill ends 8 ticks after a positive landing tick (landing at 30 ends at 38), or
		// after tick 50 if no landing tick above 0 is ever reported.
		if ((co > 0 && t >= co + 8) || t > 50)
			x.finish();
	}
}
