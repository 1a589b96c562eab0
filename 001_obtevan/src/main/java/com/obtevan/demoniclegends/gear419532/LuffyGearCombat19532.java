/*
 * Runs server-side timed attack casts for LuffyWanoCountryEntity NPCs, one per entity, held in the
 * static CASTS map. tick() drives everything: with no cast it chases the target, checks the gap,
 * sight, range, guard and per-move ready times, picks the next move from
 * LuffyGearPolicy19532.attack and stores a Cast. While a cast runs, tick() re-aims at the locked
 * target, calls hit() on pulse ticks and resyncs clients every fourth tick, ending the cast with a
 * 12-tick gap when it expires or loses its target. state() turns the current cast into the record
 * LuffyGearNetwork19532 sends.
 */
package com.obtevan.demoniclegends.gear419532;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.combat19540.MambaImpact19540;
import com.obtevan.demoniclegends.gear419529.Gear4Moves19529;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update1986.PunchTerrain1986;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LuffyGearCombat19532 {
   /**
    * One running cast per entity UUID; it is static, so it is shared across levels and emptied
    * only through cancel() or clear().
    */
   private static final Map<UUID, LuffyGearCombat19532.Cast> CASTS = new HashMap<>();

   public static boolean running(LuffyWanoCountryEntity entity) {
      return CASTS.containsKey(entity.m_20148_());
   }

   /**
    * With no cast the record carries move 0, start 0, the entity's current m_146908_ as yaw and
    * pitch 0.
    */
   public static LuffyGearNetwork19532.State state(LuffyWanoCountryEntity entity) {
      LuffyGearCombat19532.Cast cast = CASTS.get(entity.m_20148_());
      return new LuffyGearNetwork19532.State(
         entity.m_19879_(),
         LuffyGears19532.form(entity),
         cast == null ? 0 : cast.move.id(),
         cast == null ? 0L : cast.start,
         cast == null ? entity.m_146908_() : cast.yaw,
         cast == null ? 0.0F : cast.pitch
      );
   }

   /**
    * The cast is removed first; for move 203 a zero-duration rain message is sent, which the
    * client table treats as a stop for this owner, and the new state is synced only when f_46443_
    * is false.
    */
   public static void cancel(LuffyWanoCountryEntity entity) {
      LuffyGearCombat19532.Cast cast = CASTS.remove(entity.m_20148_());
      if (cast != null) {
         if (cast.move.id() == 203) {
            LuffyGearNetwork19532.rain(entity, null, 0L, 0);
         }

         if (!entity.m_9236_().f_46443_) {
            LuffyGearNetwork19532.sync(entity);
         }
      }
   }

   public static void clear() {
      CASTS.clear();
   }

   /**
    * Degrees to unit vector: yaw 0 and pitch 0 give (0, 0, 1), yaw 90 gives (-1, 0, 0), and
    * positive pitch points downward.
    */
   private static Vec3 direction(float yaw, float pitch) {
      double yr = Math.toRadians(yaw);
      double pr = Math.toRadians(pitch);
      return new Vec3(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
   }

   /**
    * Aims from an eye height of 2.5 (form 1) or 2.1 at the centre of the target's box, as the
    * inverse of direction(), so direction(cast.yaw, cast.pitch) points at that centre.
    */
   private static void aim(LuffyWanoCountryEntity entity, LivingEntity target, LuffyGearCombat19532.Cast cast) {
      Vec3 delta = target.m_20191_().m_82399_().m_82546_(entity.m_20182_().m_82520_(0.0, cast.move.form() == 1 ? 2.5 : 2.1, 0.0));
      cast.yaw = (float)Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
      cast.pitch = (float)(-Math.toDegrees(Math.atan2(delta.f_82480_, Math.hypot(delta.f_82479_, delta.f_82481_))));
   }

   public static void tick(LuffyWanoCountryEntity entity, LivingEntity target) {
      if (entity.m_9236_() instanceof ServerLevel level && KrakenArmsEntity.hostile(entity, target)) {
         long now = level.m_46467_();
         LuffyGearCombat19532.Cast cast = CASTS.get(entity.m_20148_());
         // Body and head rotation are copied from m_146908_ after RotateEntityProcedure runs,
         // every tick whether or not a cast is active.
         RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
         entity.m_5618_(entity.m_146908_());
         entity.m_5616_(entity.m_146908_());
         if (cast == null) {
            // Chases only when farther than 3 blocks (9 squared).
            if (entity.m_20280_(target) > 9.0) {
               entity.m_21573_().m_5624_(target, 1.2);
            }

            CompoundTag data = entity.getPersistentData();
            // A new cast needs the gap time passed, line of sight, the target within 32 blocks
            // (1024 squared), and the NPC neither blocked nor guarding.
            if (now < data.m_128454_("NpcGear4Gap19532")
               || !entity.m_142582_(target)
               || entity.m_20280_(target) > 1024.0
               || LuffyGears19532.blocked(entity)
               || MinePieceCombat.guarding(entity)) {
               return;
            }

            int form = LuffyGears19532.form(entity);
            if (form == 0) {
               return;
            }

            // Each form keeps its own sequence counter; e.g. form 1 with serial 2 picks move 107.
            String sequenceKey = "NpcGear4Sequence19532_" + form;
            int serial = data.m_128451_(sequenceKey);
            int source = LuffyGearPolicy19532.attack(form, serial);
            Gear4Moves19529.Move move = Gear4Moves19529.byId(source);
            // The ready time is per move id; while the chosen move cools down the serial is not
            // advanced, so the same move is retried next tick.
            String ready = "NpcGear4Ready19532_" + move.id();
            if (now < data.m_128454_(ready)) {
               return;
            }

            cast = new LuffyGearCombat19532.Cast(entity, target, move);
            CASTS.put(entity.m_20148_(), cast);
            data.m_128405_(sequenceKey, serial + 1);
            data.m_128356_(ready, now + move.cooldown());
            entity.m_21573_().m_26573_();
            // Move 203 also lifts the NPC by 0.8 and announces the rain at the target, using the
            // move length as its duration.
            if (move.id() == 203) {
               entity.m_20256_(entity.m_20184_().m_82520_(0.0, 0.8, 0.0));
               LuffyGearNetwork19532.rain(entity, target, cast.start, move.length());
            }

            LuffyGearNetwork19532.sync(entity);
         }

         // A cast created this tick falls through with elapsed 0, because its start was read from
         // the same level time.
         int elapsed = (int)(now - cast.start);
         // The cast continues only while elapsed is in [0, length), the level is unchanged and the
         // entity's form still matches the move's form.
         if (elapsed >= 0 && elapsed < cast.move.length() && entity.m_9236_() == cast.level && LuffyGears19532.form(entity) == cast.move.form()) {
            // The target is resolved from its UUID each tick; if it is gone, not living, no longer
            // hostile or beyond 48 blocks (2304 squared), the cast ends.
            if (!(level.m_8791_(cast.target) instanceof LivingEntity lockedTarget)
               || !KrakenArmsEntity.hostile(entity, lockedTarget)
               || entity.m_20280_(lockedTarget) > 2304.0) {
               cancel(entity);
               entity.getPersistentData().m_128356_("NpcGear4Gap19532", now + 12L);
               return;
            }

            aim(entity, lockedTarget, cast);
            // Negative during the charge; e.g. charge 10 at elapsed 12 gives pulse tick 2.
            int pulseTick = elapsed - cast.move.charge();
            // Move 108 dashes once at the first pulse tick: 1.8 along the horizontal aim plus 0.15
            // upward.
            if (cast.move.id() == 108 && pulseTick == 0) {
               entity.m_20256_(entity.m_20184_().m_82549_(direction(cast.yaw, 0.0F).m_82490_(1.8)).m_82520_(0.0, 0.15, 0.0));
               entity.f_19864_ = true;
            }

            if (Gear4Moves19529.pulse(cast.move, pulseTick)) {
               hit(entity, lockedTarget, cast, pulseTick);
            }

            // On elapsed 0, 4, 8 and so on the state is resent and, for 203, the rain point
            // follows the target's current position.
            if (elapsed % 4 == 0) {
               LuffyGearNetwork19532.sync(entity);
               if (cast.move.id() == 203) {
                  LuffyGearNetwork19532.rain(entity, lockedTarget, cast.start, cast.move.length());
               }
            }
         } else {
            cancel(entity);
            entity.getPersistentData().m_128356_("NpcGear4Gap19532", now + 12L);
         }
      }
   }

   /**
    * Casts a ray from the eye along the aim for the move's reach at this pulse, capped at 64 and
    * cut short at the first colliding block, then damages hostile entities along it; move 203
    * instead hits around the target's position with radius 14.
    */
   private static void hit(LuffyWanoCountryEntity owner, LivingEntity target, LuffyGearCombat19532.Cast cast, int pulseTick) {
      Gear4Moves19529.Move move = cast.move;
      if (move.id() == 203) {
         MambaImpact19540.tick(owner, cast.target, pulseTick);
      }

      Vec3 eye = owner.m_20182_().m_82520_(0.0, move.form() == 1 ? 2.5 : 2.1, 0.0);
      Vec3 dir = direction(cast.yaw, cast.pitch);
      Vec3 end = eye.m_82549_(dir.m_82490_(Math.min(64.0, Gear4Moves19529.reach(move, pulseTick))));
      BlockHitResult block = cast.level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
      if (block.m_6662_() != HitResult.Type.MISS) {
         end = block.m_82450_();
      }

      // Moves 102 and 107 also act on terrain along the ray, with the last flag true only for 107.
      if (move.id() == 102 || move.id() == 107) {
         PunchTerrain1986.pulse(owner, eye, end, dir, pulseTick, move.id() == 107);
      }

      double radius = move.id() == 203 ? 14.0 : move.radius();
      AABB hitbox = move.id() == 203 ? new AABB(target.m_20182_(), target.m_20182_()).m_82400_(radius) : new AABB(eye, end).m_82400_(radius);
      long now = cast.level.m_46467_();
      int processed = 0;

      // At most 24 candidates are examined per pulse; the counter rises before the test, so the
      // 25th breaks the loop.
      for (LivingEntity victim : cast.level.m_6443_(LivingEntity.class, hitbox, entity -> KrakenArmsEntity.hostile(owner, entity))) {
         if (processed++ >= 24) {
            break;
         }

         // Re-hit interval is 4 ticks for moves 102, 107 and 203 and 1000 ticks for every other
         // move.
         int repeat = move.id() != 102 && move.id() != 107 && move.id() != 203 ? 1000 : 4;
         // Sentinel far in the past, but not so far that the subtraction below overflows
         long previous = cast.hits.getOrDefault(victim.m_20148_(), -4611686018427387904L);
         // A victim qualifies when the interval has passed, the owner sees it, and for 203 it
         // stands within radius of the target, otherwise its box grown by radius is crossed by the
         // eye-to-end segment or contains the eye.
         if (now - previous >= repeat
            && owner.m_142582_(victim)
            && (move.id() == 203 ? !(victim.m_20182_().m_82557_(target.m_20182_()) > radius * radius) : !victim.m_20191_().m_82400_(radius).m_82371_(eye, end).isEmpty()
               || victim.m_20191_().m_82400_(radius).m_82390_(eye))) {
            // Evading victims take a quarter of the damage, e.g. 20 becomes 5.
            float amount = move.damage();
            if (CombatPolicy19528.evade(victim, owner, false)) {
               amount *= 0.25F;
            }

            // The hit time is stored only when CombatHits19526.projectile returns true, so a
            // rejected hit can be tried again next pulse.
            if (CombatHits19526.projectile(owner, owner, victim, amount)) {
               cast.hits.put(victim.m_20148_(), now);
               // Knockback along the aim is 1.5 for 104, 2.5 for 108 and 0.5 otherwise, with 0.2
               // downward for 203 and 0.18 upward for the rest.
               double knockback = move.id() == 104 ? 1.5 : (move.id() == 108 ? 2.5 : 0.5);
               victim.m_20256_(victim.m_20184_().m_82549_(dir.m_82490_(knockback)).m_82520_(0.0, move.id() == 203 ? -0.2 : 0.18, 0.0));
               cast.level
                  .m_8767_(
                     ParticleTypes.f_123746_,
                     victim.m_20185_(),
                     victim.m_20186_() + victim.m_20206_() * 0.5,
                     victim.m_20189_(),
                     5,
                     0.4,
                     0.4,
                     0.4,
                     0.08
                  );
            }
         }
      }

      // Move 109 on pulse tick 2 sets off two bounded explosions 4 and 7 blocks ahead of the eye
      // along the aim.
      if (move.id() == 109 && pulseTick == 2) {
         for (double distance : new double[]{4.0, 7.0}) {
            ImpactExplosion.detonateBounded(
               cast.level, owner, null, eye.m_82549_(dir.m_82490_(distance)), 2.5F, 4.5F, true, true, 2.5F, 4.5F
            );
         }
      }
   }

   private LuffyGearCombat19532() {
   }

   /**
    * Move, start and level are fixed at creation, yaw and pitch are rewritten by aim() each tick,
    * and hits maps victim UUID to the level time of its last accepted hit.
    */
   private static final class Cast {
      final Gear4Moves19529.Move move;
      final long start;
      final ServerLevel level;
      /**
       * Kept as a UUID and resolved through the level each tick, so a despawned target ends the
       * cast.
       */
      final UUID target;
      float yaw;
      float pitch;
      final Map<UUID, Long> hits = new HashMap<>();

      Cast(LuffyWanoCountryEntity entity, LivingEntity target, Gear4Moves19529.Move move) {
         this.move = move;
         this.start = entity.m_9236_().m_46467_();
         this.level = (ServerLevel)entity.m_9236_();
         this.target = target.m_20148_();
         // Aiming here gives state() a direction from the first sync.
         LuffyGearCombat19532.aim(entity, target, this);
      }
   }
}
