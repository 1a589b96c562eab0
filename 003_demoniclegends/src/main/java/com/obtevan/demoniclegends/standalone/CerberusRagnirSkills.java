/*
 * Registers three cerberus and three ragnir skills with SkillEngine, each tied to a numbered id
 * and a per-tick handler. Every handler reads a step counter from nextCount, fires its effects on
 * fixed counts, and calls resetSkill once a final count is reached. The scramble skill hands the
 * whole skill to Scramble.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.cerberus.Scramble;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

final class CerberusRagnirSkills {
	private CerberusRagnirSkills() { }

	static void registerSkills() {
		SkillEngine.register("cerberus",
				SkillEngine.define(9300, 0, 12, 120, CerberusRagnirSkills::mouthBladesSkill),
				SkillEngine.define(9301, 4, 24, 200, CerberusRagnirSkills::scrambleSkill),
				SkillEngine.define(9302, 0, 8, 160, CerberusRagnirSkills::neckFlamesSkill));

		SkillEngine.register("ragnir",
				SkillEngine.define(9310, 0, 14, 140, CerberusRagnirSkills::frostBreathSkill),
				SkillEngine.define(9311, 2, 20, 180, CerberusRagnirSkills::crystalSkill),
				SkillEngine.define(9312, 2, 14, 200, CerberusRagnirSkills::iceSlamSkill));
	}

	// 9300 (vc: mouth blades): three slash sweeps fanned at -12, 0 and 12 degrees around the target direction.
	private static void mouthBladesSkill(CombatContext ctx) {
		int count = ctx.nextCount();
		// halt is called on every tick of this skill, not only during the attack.
		ctx.halt();
		if (count == 0) {
			ctx.faceTarget();
			ctx.playAnimation("vc_mouth_blades");
		}
		if (count == 8) {
			ctx.faceTarget();
			// The blades start ahead of the centre by 0.4 times m_20205_ along the forward vector.
			Vec3 mouth = ctx.getMobCenter().m_82549_(ctx.getForward().m_82490_(ctx.mob.m_20205_() * 0.4));
			for (int side = -12; side <= 12; side += 12) {
				Vec3 dir = ctx.getDirectionToTarget().m_82524_((float) Math.toRadians(side));
				ctx.sweepAttack(mouth, dir, 9, 26, 2, 1.5, 5, true,
						MinepieceModParticleTypes.PARTICLE_SLASH.get());
			}
			ctx.playSoundByName("sword_sweep", mouth, 1.5F, 0.7F);
			ctx.playSound(SoundEvents.f_11669_, mouth, 0.6F, 1.6F);
		}
		// Counts 9 to 17 do nothing and serve as recovery before the reset.
		if (count >= 18) {
			ctx.resetSkill();
		}
	}

	// 9301 (vc: scramble): handled by Scramble.
	private static void scrambleSkill(CombatContext ctx) {
		Scramble.tick(ctx);
	}

	// 9302 (vc: neck flames): charge particles, then one damaging burst and an expanding flame ring.
	private static void neckFlamesSkill(CombatContext ctx) {
		int count = ctx.nextCount();
		ctx.halt();
		Vec3 pos = ctx.mob.m_20182_();
		if (count == 0) {
			ctx.playAnimation("vc_neck_flames");
		}
		// Counts 0 to 9 give ten ticks of charge particles before the burst.
		if (count < 10) {
			ctx.spawnParticles(ParticleTypes.f_123744_,
					ctx.getMobCenter().m_82520_(0, ctx.mob.m_20206_() * 0.3, 0), 4, 1, 0.04);
		}
		if (count == 10) {
			ctx.dealDamage(ctx.getMobCenter(), 22, 10, 2, 5, false);
			ctx.igniteNearby(pos, 5, 4);
			ctx.playSoundByName("flame_explode", pos, 1.5F, 0.7F);
		}
		if (count >= 10 && count <= 14) {
			// The ring radius grows 1.2 per tick, from 2 at count 10 up to 6.8 at count 14.
			ctx.spawnParticleRing(MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), pos, 2 + (count - 10) * 1.2, 20);
		}
		if (count >= 18) {
			ctx.resetSkill();
		}
	}

	// 9310 (ragnir: frost breath): a frost cone from tick 6 to 24, hitting on ticks 10, 16 and 22.
	private static void frostBreathSkill(CombatContext ctx) {
		int count = ctx.nextCount();
		ctx.halt();
		if (count == 0) {
			ctx.faceTarget();
			ctx.playAnimation("vc_frost_breath");
			ctx.playSoundByName("ice_generate", ctx.getMobCenter(), 1.2F, 0.8F);
		}
		// Computed every tick, though only used from count 6 to 24.
		Vec3 breath = ctx.getMobCenter().m_82549_(ctx.getForward().m_82490_(ctx.mob.m_20205_() * 0.5))
				.m_82520_(0, ctx.mob.m_20206_() * 0.2, 0);
		if (count >= 6 && count <= 24) {
			// Facing and stream direction are refreshed each tick, so the cone follows a moving
			// target.
			ctx.faceTarget();
			ctx.spawnParticleStream(ParticleTypes.f_175821_, breath, ctx.getDirectionToTarget(), 12, 20, 14);
			ctx.spawnParticleStream(MinepieceModParticleTypes.PARTICLE_ICE.get(), breath, ctx.getDirectionToTarget(), 12, 20, 4);
			if (count == 10 || count == 16) {
				ctx.hitInCone(breath, ctx.getDirectionToTarget(), 12, 20, 6, 0.3, 0);
			}
			if (count == 22) {
				// The last hit differs from the earlier two only in its final argument, 12 instead
				// of 0.
				ctx.hitInCone(breath, ctx.getDirectionToTarget(), 12, 20, 6, 0.3, 12);
			}
		}
		if (count >= 28) {
			ctx.resetSkill();
		}
	}

	// 9311 (ragnir: crystal): ice gathers around the caster while the target position is tracked, then lightning strikes it on tick 14.
	private static void crystalSkill(CombatContext ctx) {
		int count = ctx.nextCount();
		ctx.halt();
		if (count == 0) {
			ctx.faceTarget();
			ctx.playAnimation("vc_crystal");
			ctx.playSoundByName("ice_generate", ctx.getMobCenter(), 1.5F, 1.2F);
		}
		if (count <= 10) {
			// Tracking stops after count 10, so the strike lands where the target was four ticks
			// before it.
			ctx.storeTargetPosition();
		}
		if (count < 14) {
			// The ring climbs 0.3 per tick, from 1 block above the feet at count 0 to 4.9 at count
			// 13.
			Vec3 feet = ctx.mob.m_20182_().m_82520_(0, 1 + count * 0.3, 0);
			ctx.spawnParticleRing(MinepieceModParticleTypes.PARTICLE_ICE.get(), feet, 2.5, 10);
			ctx.spawnParticles(ParticleTypes.f_175830_, feet, 4, 1.5, 0.05);
		}
		if (count == 14) {
			Vec3 spot = ctx.loadTargetPosition();
			ctx.strikeLightning(spot);
			// Damage is centred one block above the struck spot.
			ctx.dealDamage(spot.m_82520_(0, 1, 0), 26, 6, 1.5, 9, false);
			ctx.spawnParticleColumn(MinepieceModParticleTypes.PARTICLE_THUNDER_LIGHT_BLUE.get(), spot, 8, 0.4);
			ctx.playSoundByName("thunder_impact", spot, 2.0F, 1.2F);
		}
		if (count >= 22) {
			ctx.resetSkill();
		}
	}

	// 9312 (ragnir: ice slam): stores the target position, then slams around the caster when the strike triggers.
	private static void iceSlamSkill(CombatContext ctx) {
		int count = ctx.nextCount();
		// The target position is stored only at count 0.
		if (count == 0) {
			ctx.faceTarget();
			ctx.storeTargetPosition();
			ctx.playAnimation("vc_ice_slam");
		}
		if (count < 6) {
			// Unlike the other skills, halt applies only for the first six ticks.
			ctx.halt();
		}
		// The effects below run only on ticks where shouldStrike returns true.
		if (ctx.shouldStrike(count, 6, 1.1, 1.6, 34)) {
			Vec3 pos = ctx.mob.m_20182_();
			ctx.playAnimation("vc_ice_slam_land");
			ctx.dealDamage(pos, 32, 9, 2.5, 12, true);
			ctx.fractureTerrain(pos, 2, 3);
			ctx.spawnParticleRing(MinepieceModParticleTypes.PARTICLE_ICE.get(), pos, 4, 24);
			ctx.spawnParticles(ParticleTypes.f_175821_, pos.m_82520_(0, 1, 0), 30, 3, 0.05);
			ctx.playSoundByName("ice_generate", pos, 2.0F, 0.6F);
			ctx.playSoundByName("stone_crash", pos, 1.5F, 0.8F);
		}
		int strikes = ctx.getStrikeCount();
		// Once a strike is recorded, the skill ends 8 counts after the strike count, so strikes 12
		// ends it at count 20; count 51 ends it regardless.
		if ((strikes > 0 && count >= strikes + 8) || count > 50) {
			ctx.resetSkill();
		}
	}
}
