/*
 * Registers the elder and beast combat skills with SkillEngine and supplies a per-tick handler for
 * each one. Every handler is a short script driven by ctx.tick(). Tick 0 usually faces the target
 * and starts an animation, and later fixed ticks apply damage, effects, particles and sounds
 * through CombatContext. Each handler reaches ctx.finish() by a fixed tick cap even if its hit
 * never lands. Handlers that call trackTarget store a position in the context that later ticks
 * read back through trackedPos, so stopping the tracking early freezes where the attack lands.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class ElderSkills {
   private ElderSkills() {
   }

   /**
    * Each key groups its skills in the order listed: ju_peter_beast and warcury_beast get three,
    * the other keys two. The numeric arguments go to SkillEngine.skill as they stand.
    */
   static void registerSkills() {
      SkillEngine.register("ju_peter",
         SkillEngine.skill(9100, 2.0, 16.0, 140, ElderSkills::tickJuPeter),
         SkillEngine.skill(9101, 2.0, 10.0, 100, ElderSkills::tickJuPeterLunge));

      SkillEngine.register("marcus_mars",
         SkillEngine.skill(9110, 0.0, 10.0, 140, ElderSkills::tickMarcusMarsBreath),
         SkillEngine.skill(9111, 3.0, 14.0, 160, ElderSkills::tickMarcusMarsLeapClaw));

      SkillEngine.register("warcury",
         SkillEngine.skill(9120, 3.0, 16.0, 120, ElderSkills::tickWarcuryCharge),
         SkillEngine.skill(9121, 0.0, 5.0, 90, ElderSkills::tickWarcuryUppercut));

      SkillEngine.register("saturn",
         SkillEngine.skill(9130, 0.0, 8.0, 110, ElderSkills::tickSaturnStab),
         SkillEngine.skill(9131, 0.0, 14.0, 260, ElderSkills::tickSaturnCast));

      SkillEngine.register("ju_peter_beast",
         SkillEngine.skill(9140, 4.0, 28.0, 240, ElderSkills::tickJuPeterBeastBurrow),
         SkillEngine.skill(9141, 0.0, 8.0, 120, ElderSkills::tickJuPeterBeastDevour),
         SkillEngine.skill(9142, 2.0, 18.0, 180, ElderSkills::tickJuPeterBeastSandBlast));

      SkillEngine.register("warcury_beast",
         SkillEngine.skill(9150, 4.0, 30.0, 180, ElderSkills::tickWarcuryBeastCharge),
         SkillEngine.skill(9151, 0.0, 10.0, 140, ElderSkills::tickWarcuryBeastTuskSpin),
         SkillEngine.skill(9152, 0.0, 12.0, 200, ElderSkills::tickWarcuryBeastStomp));

      SkillEngine.register("marcus_mars_beast",
         SkillEngine.skill(9160, 0.0, 24.0, 160, ElderSkills::tickMarcusMarsBeastBreath),
         SkillEngine.skill(9161, 4.0, 30.0, 200, ElderSkills::tickMarcusMarsBeastDive));
   }

   private static void tickJuPeter(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_ground_raise");
      }
      // Tracking stops after tick 7, so the sand circle on ticks 8 and 9 and the hit on tick 10
      // fall where the target stood at tick 7, not where it moved afterwards.
      if (t < 8) ctx.trackTarget();
      Vec3 pos = ctx.trackedPos();
      if (t < 10) {
         ctx.particleCircle((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), pos, 2.0, 10);
      }
      if (t == 10) {
         // Knock targets back toward the caster
         Vec3 dir = ctx.mob.m_20182_().m_82546_(pos).m_82541_().m_82490_(0.8);
         ctx.damageAreaLaunch(pos.m_82520_(0.0, 0.5, 0.0), 16.0, 4.0, 0.5, 5, false, new Vec3(dir.f_82479_, 0.2, dir.f_82481_));
         ctx.effectArea(pos, 2.0, MobEffects.f_19597_, 40, 4);
         ctx.particleBlast((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), pos, 3.0, 1.0);
         ctx.playSound(SoundEvents.f_12331_, pos, 2.0F, 0.6F);
      }
      if (t >= 18) ctx.finish();
   }

   private static void tickJuPeterLunge(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_lunge");
      }
      // The return skips dashHit during wind-up ticks 0 to 3, so the dash starts on tick 4.
      if (t < 4) {
         ctx.holdStill();
         return;
      }
      // The fang particle and finish run on the first tick dashHit reports true, or at tick 14 if
      // nothing was hit.
      if (ctx.dashHit(1.4, 20.0, 3.0, 1.2, 8, ctx.forward().m_82490_(0.6)) || t >= 14) {
         ctx.particles(
            (ParticleOptions)MinepieceModParticleTypes.PARTICLE_FANGS.get(),
            ctx.center().m_82549_(ctx.forward()),
            1,
            0.0,
            0.0
         );
         ctx.finish();
      }
   }

   private static void tickMarcusMarsBreath(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_breath");
      }

      Vec3 origin = ctx.center().m_82520_(0.0, ctx.mob.m_20206_() * 0.25, 0.0);
      if (t >= 6 && t <= 26) {
         // Facing is renewed on every breath tick, so the cone sweeps after a moving target.
         ctx.faceTarget();
         ctx.particleCone(ParticleTypes.f_123744_, origin, ctx.aimDirection(), 10.0, 20.0, 12);
         ctx.particleCone(
            (ParticleOptions)MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(),
            origin,
            ctx.aimDirection(),
            10.0,
            20.0,
            4
         );
         // Within ticks 6 to 26 the test t % 5 == 1 holds on 6, 11, 16, 21 and 26. That gives five
         // damage pulses, each also applying m_20254_(4) to the cone's entities, while particles
         // run every tick.
         if (t % 5 == 1) {
            ctx.damageCone(origin, ctx.aimDirection(), 10.0, 20.0, 6.0, 0.4, 0);
            for (LivingEntity target : ctx.entitiesInCone(origin, ctx.aimDirection(), 10.0, 20.0)) {
               target.m_20254_(4);
            }
         }
      }
      if (t == 6) ctx.playNamedSound("flame_explode", origin, 1.5F, 0.8F);
      if (t >= 30) ctx.finish();
   }

   private static void tickMarcusMarsLeapClaw(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.trackTarget();
         ctx.playAnimation("vc_leap_claw");
      }
      if (t < 5) ctx.holdStill();
      // A true result from leapLanded triggers the claw animation and the single area hit at the
      // mob's position at that moment.
      if (ctx.leapLanded(t, 5, 0.9, 1.4, 30)) {
         Vec3 impact = ctx.mob.m_20182_();
         ctx.playAnimation("vc_claw_down");
         ctx.damageArea(impact.m_82520_(0.0, 0.5, 0.0), 20.0, 5.0, 1.5, 8, true);
         ctx.groundImpact(impact, 2.5, 3);
         ctx.particleCircle(ParticleTypes.f_123744_, impact, 2.5, 16);
         ctx.playNamedSound("flame_explode", impact, 1.2F, 1.1F);
      }
      int impactTick = ctx.landedTick();
      // Once landedTick is above zero the skill ends six ticks after it: a landing on tick 20
      // finishes on tick 26. If it never lands, the t <= 45 bound ends it on tick 46.
      if ((impactTick <= 0 || t < impactTick + 6) && t <= 45) return;
      ctx.finish();
   }

   private static void tickWarcuryCharge(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_shoulder_charge");
         ctx.playSound(SoundEvents.f_11957_, ctx.center(), 1.5F, 0.8F);
      }
      if (t < 5) {
         ctx.holdStill();
         return;
      }
      ctx.particles(ParticleTypes.f_123796_, ctx.mob.m_20182_(), 2, 0.3, 0.01);
      // The knockback is forward scaled by 1.5 plus 1.0 upward, so a hit target is thrown ahead
      // and up. The skill ends on a hit or at tick 18.
      if (ctx.dashHit(1.7, 20.0, 3.5, 2.0, 5, ctx.forward().m_82490_(1.5).m_82520_(0.0, 1.0, 0.0)) || t >= 18) {
         ctx.playNamedSound("strong_hit", ctx.center(), 1.2F, 0.8F);
         ctx.finish();
      }
   }

   private static void tickWarcuryUppercut(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_uppercut");
      }
      if (t == 6) {
         // The fist point sits 1.5 ahead of center along forward, so the strike lands in front of
         // the mob rather than on it.
         Vec3 fist = ctx.center().m_82549_(ctx.forward().m_82490_(1.5));
         ctx.damageAreaLaunch(fist, 18.0, 3.5, 1.0, 5, true, new Vec3(0.0, 1.6, 0.0));
         ctx.particles(ParticleTypes.f_123766_, fist, 1, 0.0, 0.0);
         ctx.playNamedSound("punch", fist, 1.2F, 0.8F);
      }
      if (t >= 14) ctx.finish();
   }

   private static void tickSaturnStab(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_spider_stab");
      }
      if (t == 6 || t == 9 || t == 12 || t == 15) {
         ctx.faceTarget();
         // Each stab starts 0.6 above center and 0.4 behind it along forward.
         Vec3 base = ctx.center().m_82520_(0.0, 0.6, 0.0).m_82546_(ctx.forward().m_82490_(0.4));
         // Alternate the stab angle between left and right
         int arm = (t % 2 == 0) ? 1 : -1;
         ctx.lineAttack(base, ctx.aimDirection().m_82524_(arm * 0.25F), 6.0, 6.0, 1.6, 0.5, 5, true, ParticleTypes.f_123797_);
         ctx.playSound(SoundEvents.f_12435_, base, 1.5F, 0.6F);
      }
      // The null check guards the one step that reads ctx.target directly; the stabs run without
      // it.
      if (t == 16 && ctx.target != null) {
         ctx.effectArea(ctx.target.m_20182_(), 1.5, MobEffects.f_19614_, 80, 1);
      }
      if (t >= 20) ctx.finish();
   }

   private static void tickSaturnCast(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      Vec3 chest = ctx.center();
      if (t == 0) {
         ctx.playAnimation("vc_cast");
         ctx.playNamedSound("haki_haoshoku", chest, 1.0F, 0.7F);
      }
      if (t == 8) {
         // The cast is a single area hit on tick 8, with areaPulse on the same tick. Nothing here
         // faces the target, since every step is centered on the mob.
         ctx.damageArea(chest, 10.0, 28.0, 1.5, 0, false);
         ctx.areaPulse(chest, 14.0, 40);
         ctx.particleCircle((ParticleOptions)MinepieceModParticleTypes.PARTICLE_DARK.get(), ctx.mob.m_20182_(), 6.0, 30);
         ctx.particles((ParticleOptions)MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), chest, 20, 4.0, 0.05);
      }
      if (t >= 16) ctx.finish();
   }

   private static void tickJuPeterBeastBurrow(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      Vec3 pos = ctx.mob.m_20182_();
      if (t == 0) {
         ctx.playAnimation("vc_burrow");
         ctx.trackTarget();
         ctx.playSound(SoundEvents.f_12331_, pos, 2.0F, 0.5F);
      }
      if (t < 10) {
         // The sand spread scales with m_20205_, so larger mobs throw a wider plume during ticks 0
         // to 9.
         ctx.particles((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), pos, 10, ctx.mob.m_20205_() * 0.4, 0.05);
      }
      if (t == 10) {
         // Tick 10 sets m_6842_(true) together with the demoniclegends_skill_hidden key in
         // ctx.data, and tick 28 undoes both, so the two stay paired for the whole underground
         // phase.
         ctx.mob.m_6842_(true);
         ctx.data.m_128379_("demoniclegends_skill_hidden", true);
      }
      if (t >= 10 && t < 28) {
         // Tracking runs through tick 22, then the marked spot freezes for ticks 23 to 27, so the
         // sand ring stays put before the emergence.
         if (t <= 22) ctx.trackTarget();
         ctx.particleCircle((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), ctx.trackedPos(), 2.5, 12);
      }
      if (t == 28) {
         Vec3 surfacePos = ctx.trackedPos();
         BlockPos belowFeet = BlockPos.m_274561_(
            surfacePos.f_82479_,
            surfacePos.f_82480_ - 1.0,
            surfacePos.f_82481_
         );
         // Only teleport if the spot has room and solid ground below
         boolean safe =
            ctx.level.m_45756_(ctx.mob, ctx.mob.m_20191_().m_82383_(surfacePos.m_82546_(pos)))
               && !ctx.level.m_8055_(belowFeet).m_60795_();
         // Only the teleport depends on the check; the reveal and the emergence hit below run in
         // either case.
         if (safe) {
            ctx.mob.m_6021_(surfacePos.f_82479_, surfacePos.f_82480_, surfacePos.f_82481_);
         }
         ctx.mob.m_6842_(false);
         ctx.data.m_128473_("demoniclegends_skill_hidden");
         ctx.playAnimation("vc_emerge");
         ctx.damageAreaLaunch(surfacePos.m_82520_(0.0, 1.0, 0.0), 30.0, 7.0, 2.0, 5, true, new Vec3(0.0, 1.8, 0.0));
         ctx.particleBlast((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), surfacePos, 8.0, 1.5);
         ctx.playSound(SoundEvents.f_11913_, surfacePos, 1.5F, 0.6F);
      }
      if (t >= 36) ctx.finish();
   }

   private static void tickJuPeterBeastDevour(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_devour");
      }
      if (t == 7) {
         // The bite point is half of m_20205_ plus 1.5 ahead of center. With m_20205_ at 4.0 that
         // is 3.5 forward, so the reach grows with the mob's size.
         Vec3 bite = ctx.center().m_82549_(ctx.forward().m_82490_(ctx.mob.m_20205_() * 0.5 + 1.5));
         ctx.damageArea(bite, 28.0, 5.0, 1.5, 8, true);
         ctx.effectArea(bite, 2.5, MobEffects.f_19597_, 40, 2);
         ctx.particles((ParticleOptions)MinepieceModParticleTypes.PARTICLE_FANGS.get(), bite, 1, 0.0, 0.0);
         ctx.playSound(SoundEvents.f_12357_, bite, 2.0F, 0.6F);
      }
      if (t >= 16) ctx.finish();
   }

   private static void tickJuPeterBeastSandBlast(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_sand_blast");
      }
      // The blast origin is pushed forward by 0.4 of m_20205_, so the cone starts ahead of the
      // mob's center.
      Vec3 origin = ctx.center().m_82549_(ctx.forward().m_82490_(ctx.mob.m_20205_() * 0.4));
      if (t >= 8 && t <= 28) {
         ctx.faceTarget();
         ctx.particleCone((ParticleOptions)MinepieceModParticleTypes.PARTICLE_SAND.get(), origin, ctx.aimDirection(), 14.0, 25.0, 14);
         // Between ticks 8 and 28, t % 5 == 3 fires on 8, 13, 18, 23 and 28. Each of these five
         // pulses also gives every entity in the cone a 40-tick MobEffects.f_19610_ instance
         // sourced from the mob.
         if (t % 5 == 3) {
            ctx.damageCone(origin, ctx.aimDirection(), 14.0, 25.0, 7.0, 0.6, 0);
            for (LivingEntity target : ctx.entitiesInCone(origin, ctx.aimDirection(), 14.0, 25.0)) {
               target.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 40), ctx.mob);
            }
         }
      }
      if (t == 8) ctx.playSound(SoundEvents.f_12331_, origin, 2.0F, 0.4F);
      if (t >= 30) ctx.finish();
   }

   private static void tickWarcuryBeastCharge(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_charge");
         ctx.playSound(SoundEvents.f_12363_, ctx.center(), 2.0F, 0.6F);
      }
      // Wind-up covers ticks 0 to 9 with no dash. Facing is refreshed on tick 10, so the charge
      // aims where the target stands after the wind-up.
      if (t < 10) {
         ctx.holdStill();
         ctx.particles(ParticleTypes.f_123777_, ctx.mob.m_20182_(), 2, ctx.mob.m_20205_() * 0.3, 0.02);
         return;
      }
      if (t == 10) ctx.faceTarget();
      // From tick 10 on, t % 3 == 0 first holds on tick 12 and then every third tick, shaking the
      // ground half of m_20205_ ahead of center.
      if (t % 3 == 0) {
         ctx.groundShake(ctx.center().m_82549_(ctx.forward().m_82490_(ctx.mob.m_20205_() * 0.5)), 1.5, 2.0);
      }
      ctx.particles(ParticleTypes.f_123796_, ctx.mob.m_20182_(), 3, ctx.mob.m_20205_() * 0.3, 0.02);
      // Compared with tickWarcuryCharge, this charge has a longer cap, tick 40 against 18, and a
      // stronger knockback: forward times 2.0 plus 1.2 upward.
      if (ctx.dashHit(1.6, 32.0, 6.0, 3.0, 5, ctx.forward().m_82490_(2.0).m_82520_(0.0, 1.2, 0.0)) || t >= 40) {
         ctx.playNamedSound("strong_hit", ctx.center(), 2.0F, 0.6F);
         ctx.finish();
      }
   }

   private static void tickWarcuryBeastTuskSpin(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      Vec3 tusks = ctx.center();
      if (t == 0) ctx.playAnimation("vc_tusk_spin");
      if (t == 8) {
         // The whole spin is one area hit on tick 8, centered on the mob; this handler never calls
         // faceTarget.
         ctx.damageArea(tusks, 28.0, 12.0, 2.0, 5, true);
         ctx.particleCircle(ParticleTypes.f_123766_, ctx.mob.m_20182_().m_82520_(0.0, 1.0, 0.0), 5.0, 16);
         ctx.playNamedSound("sword_sweep", tusks, 2.0F, 0.5F);
      }
      if (t >= 18) ctx.finish();
   }

   private static void tickWarcuryBeastStomp(CombatContext ctx) {
      int t = ctx.tick();
      ctx.holdStill();
      Vec3 pos = ctx.mob.m_20182_();
      if (t == 0) ctx.playAnimation("vc_rear_stomp");
      if (t == 14) {
         ctx.damageArea(pos, 26.0, 14.0, 2.0, 4, true);
         ctx.groundImpact(pos, 7.0, 4);
         ctx.groundShake(pos, 1.5, 3.0);
         ctx.playNamedSound("flame_explode", pos, 2.0F, 0.6F);
      }
      if (t >= 14 && t <= 18) {
         // Expanding rings after the stomp
         ctx.particleCircle((ParticleOptions)MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), pos, 2.0 + (t - 14) * 1.3, 24);
         ctx.particleCircle(ParticleTypes.f_123744_, pos, 1.5 + (t - 14) * 1.3, 16);
      }
      if (t >= 24) ctx.finish();
   }

   private static void tickMarcusMarsBeastBreath(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.playAnimation("vc_fire_breath");
      }
      // Instead of holdStill, this breath sets a small upward velocity every tick, including after
      // the cone ends.
      ctx.setVelocity(new Vec3(0.0, 0.02, 0.0));
      // The origin is half of m_20205_ ahead of center and a quarter of m_20206_ up.
      Vec3 origin = ctx.center()
         .m_82549_(ctx.forward().m_82490_(ctx.mob.m_20205_() * 0.5))
         .m_82520_(0.0, ctx.mob.m_20206_() * 0.25, 0.0);
      if (t >= 6 && t <= 30) {
         ctx.faceTarget();
         ctx.particleCone(ParticleTypes.f_123744_, origin, ctx.aimDirection(), 16.0, 18.0, 16);
         ctx.particleCone(
            (ParticleOptions)MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(),
            origin,
            ctx.aimDirection(),
            16.0,
            18.0,
            6
         );
         // Ticks 6 to 30 with t % 6 == 0 give pulses on 6, 12, 18, 24 and 30. Each pulse also
         // applies m_20254_(5) to the cone's entities.
         if (t % 6 == 0) {
            ctx.damageCone(origin, ctx.aimDirection(), 16.0, 18.0, 9.0, 0.5, 0);
            for (LivingEntity target : ctx.entitiesInCone(origin, ctx.aimDirection(), 16.0, 18.0)) {
               target.m_20254_(5);
            }
         }
      }
      if (t == 6) ctx.playNamedSound("flame_explode", origin, 2.0F, 0.6F);
      if (t >= 34) ctx.finish();
   }

   private static void tickMarcusMarsBeastDive(CombatContext ctx) {
      int t = ctx.tick();
      if (t == 0) {
         ctx.faceTarget();
         ctx.trackTarget();
         ctx.playAnimation("vc_dive");
      }
      // Ticks 0 to 7 only raise the mob at 0.15 per tick. The tracked position stored on tick 0 is
      // never refreshed, so the dive heads for where the target was at the start.
      if (t < 8) {
         ctx.setVelocity(new Vec3(0.0, 0.15, 0.0));
         return;
      }
      Vec3 toTarget = ctx.trackedPos().m_82546_(ctx.mob.m_20182_());
      // Velocity is rebuilt each dive tick from the current position toward the tracked spot, so
      // the path bends as the mob closes in.
      ctx.setVelocity(toTarget.m_82541_().m_82490_(2.0));
      ctx.particles(ParticleTypes.f_123744_, ctx.center(), 6, 1.5, 0.02);
      // The dive ends at the first of these: m_82556_ of toTarget below 9.0, m_20096_ or f_19862_
      // true, or tick 30.
      if (toTarget.m_82556_() < 9.0 || ctx.mob.m_20096_() || ctx.mob.f_19862_ || t >= 30) {
         Vec3 impact = ctx.mob.m_20182_();
         ctx.damageArea(impact, 30.0, 8.0, 2.5, 5, true);
         ctx.groundImpact(impact, 4.0, 4);
         ctx.groundShake(impact, 2.0, 3.0);
         ctx.particleCircle((ParticleOptions)MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), impact, 4.0, 24);
         ctx.playSound(SoundEvents.f_11913_, impact, 2.0F, 0.7F);
         // After the impact the mob is bounced up at 0.6, and f_19789_ is set to 0.0F in the same
         // step.
         ctx.setVelocity(new Vec3(0.0, 0.6, 0.0));
         ctx.mob.f_19789_ = 0.0F;
         ctx.finish();
      }
   }
}
