/*
 * Runs three scripted moves for LuffyWanoCountryEntity, whose display names are NAMES[1] to
 * NAMES[3]. opportunity picks a ready move and calls begin, which validates the request, writes
 * cooldowns and history to the persistent tag, sets m_20242_ true and stores a Cast per level and
 * entity UUID. The LivingTickEvent handler calls tick every tick, which positions the user and
 * applies hit stages by elapsed time until ReferenceGearPose.end(move). cancel is the single
 * teardown path, used on expiry, invalid state, death and leaving the level. Because running and
 * ReferenceActive187 outlive the in-memory Cast, tick cancels whenever they disagree with CASTS.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.wind.WindSpace;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ReferenceGearCombat {
    public static final String[] NAMES = {"", "Dawn Heel Drop", "Dawn Whirlwind Whip", "Dawn Rocket Rush"};
    /**
     * Levels are held as weak keys, so a level's map does not keep it alive, and
     * ServerStoppedEvent clears the whole map in any case.
     */
    private static final Map<ServerLevel, Map<UUID, Cast>> CASTS = new WeakHashMap<>();

    /**
     * damage totals what each victim has taken over the cast, stageHits is reset every stage, last
     * is the tick already processed, and travelled is used only by move 3.
     */
    private static final class Cast {
        final int move; final long start; final UUID target; final Vec3 origin;
        final Map<UUID, Float> damage = new HashMap<>(); final Set<UUID> stageHits = new HashSet<>();
        final boolean gravity;
        Vec3 direction; Vec3 previous; long last = Long.MIN_VALUE; int stages; double travelled;
        Cast(LuffyWanoCountryEntity user, LivingEntity target, int move, long start) {
            this.move = move; this.start = start; this.target = target.m_20148_(); this.origin = user.m_20182_();
            previous = origin; gravity = user.m_20068_();
            // The facing is horizontal (y zeroed) and normalised, and it falls back to +Z when the
            // target stands directly above or below the origin.
            direction = target.m_20182_().m_82546_(origin).m_82542_(1, 0, 1).m_82541_();
            if (direction.m_82556_() < 1.0E-5D) direction = new Vec3(0, 0, 1);
        }
    }

    private static Map<UUID, Cast> casts(ServerLevel level) { return CASTS.computeIfAbsent(level, ignored -> new HashMap<>()); }
    /**
     * running reads ReferenceGearState instead of CASTS, so it can stay true after CASTS is
     * cleared, which cancel relies on.
     */
    public static boolean running(Entity e) { return e instanceof LivingEntity l && ReferenceGearState.move(l) > 0; }
    private static boolean disabled(LivingEntity e) { return !e.m_6084_() || e.m_21023_(MinepieceModMobEffects.STUN.get()) || e.m_21023_(MinepieceModMobEffects.SEA_POWER.get()); }
    private static boolean enemy(LivingEntity self, LivingEntity other) { return other != null && other != self && other.m_6084_() && other.m_9236_() == self.m_9236_() && !other.m_5833_() && !LegendDamage.ally(self, other); }

    public static boolean begin(LuffyWanoCountryEntity user, LivingEntity target, int move) {
        if (!(user.m_9236_() instanceof ServerLevel level) || move < 1 || move > 3 || disabled(user)
                || !StandaloneGears.five(user) || running(user) || !enemy(user, target) || !user.m_142582_(target)
                || GiantSlam.running(user) || ExpansionCombat.running(user) || KrakenGatling.running(user)) return false;
        long now = level.m_46467_(); CompoundTag tag = user.getPersistentData();
        if (now < tag.m_128454_("ReferenceReady187_" + move)) return false;
        // Move 3 reaches 22 blocks, and moves 1 and 2 both reach 10.
        double maxRange = move == 3 ? 22.0D : move == 2 ? 10.0D : 10.0D;
        if (user.m_20280_(target) > maxRange * maxRange) return false;
        if (ReferenceGearState.START == null || user.m_21051_(ReferenceGearState.START) == null) return false;
        Cast cast = new Cast(user, target, move, now);
        StandaloneGears.finish(user);
        casts(level).put(user.m_20148_(), cast);
        ReferenceGearState.set(user, move, now);
        // Per-move cooldowns are 260, 340 and 300 ticks for moves 1, 2 and 3.
        tag.m_128356_("ReferenceReady187_" + move, now + (move == 1 ? 260 : move == 2 ? 340 : 300));
        // The shared next-attempt time is the move's duration plus 140 plus a random offset from
        // m_188503_(81).
        tag.m_128356_("ReferenceNext187", now + ReferenceGearPose.end(move) + 140 + user.m_217043_().m_188503_(81));
        tag.m_128405_("ReferenceUses187_" + move, tag.m_128451_("ReferenceUses187_" + move) + 1);
        tag.m_128405_("ReferenceLast187", move);
        // Each move sets bit move − 1: move 1 sets 1, move 2 sets 2 and move 3 sets 4, which
        // opportunity reads as 0b111 once all three are used.
        tag.m_128405_("ReferenceHistory187", tag.m_128451_("ReferenceHistory187") | 1 << (move - 1));
        tag.m_128379_("ReferenceActive187", true); tag.m_128379_("ReferenceGravity187", cast.gravity);
        user.m_21573_().m_26573_(); user.m_20256_(Vec3.f_82478_); user.m_20242_(true);
        // The SKILL effect lasts two ticks past the move's end, so it covers the whole cast.
        user.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), ReferenceGearPose.end(move) + 2, 0, false, false));
        user.setAnimation("idle"); user.setAnimationProcedure("empty");
        return true;
    }

    public static boolean opportunity(LuffyWanoCountryEntity user) {
        if (!(user.m_9236_() instanceof ServerLevel level) || user.m_21525_() || !StandaloneGears.five(user)
                || disabled(user) || GiantSlam.running(user) || ExpansionCombat.running(user)
                || KrakenGatling.running(user)) return false;
        CompoundTag tag = user.getPersistentData(); long now = level.m_46467_();
        LivingEntity target = user.m_5448_();
        if (!enemy(user, target)) return false;
        // The first time a target is seen, the first attempt is only scheduled, 80 ticks out.
        if (!tag.m_128441_("ReferenceNext187")) { tag.m_128356_("ReferenceNext187", now + 80); return false; }
        // A technique in progress blocks the attempt only within 70 ticks after ReferenceNext187,
        // and once that window passes it no longer prevents a start.
        if (now < tag.m_128454_("ReferenceNext187") || MinePieceCombat.guarding(user)
                || tag.m_128441_("NewEraGiantApproach172") && now - tag.m_128454_("NewEraGiantApproach172") < 80L
                || (MinePieceCombat.skillActive(user) || tag.m_128459_("skill") != 0.0D)
                && now - tag.m_128454_("ReferenceNext187") < 70L) return false;
        double distance = user.m_20280_(target);
        if (distance > 22.0D * 22.0D || !user.m_142582_(target)) return false;
        // Once all three moves have been used, start a new rotation.
        int history = tag.m_128451_("ReferenceHistory187");
        if ((history & 0b111) == 0b111) { history = 0; tag.m_128405_("ReferenceHistory187", 0); }
        final int mask = history;
        List<Integer> moves = new java.util.ArrayList<>();
        // A squared distance of 100 or less means within 10 blocks, so beyond that only move 3,
        // with its 22-block range, is offered.
        for (int id = 1; id <= 3; id++) if (now >= tag.m_128454_("ReferenceReady187_" + id)
                && (id == 3 || distance <= 100.0D)) moves.add(id);
        if (moves.isEmpty()) return false;
        // Unused moves are preferred. For example, history 0b011 leaves only move 3 fresh, and if
        // no ready move is fresh, any ready move is picked at random.
        List<Integer> fresh = moves.stream().filter(id -> (mask & 1 << id - 1) == 0).toList();
        if (!fresh.isEmpty()) moves = new java.util.ArrayList<>(fresh);
        int chosen = moves.get(user.m_217043_().m_188503_(moves.size()));
        return begin(user, target, chosen);
    }

    public static boolean tick(LuffyWanoCountryEntity user) {
        if (!(user.m_9236_() instanceof ServerLevel level)) return false;
        Cast cast = casts(level).get(user.m_20148_());
        if (cast == null) { if (running(user) || user.getPersistentData().m_128471_("ReferenceActive187")) cancel(user); return false; }
        // Guards against tick being called twice in one game tick, which would double movement and
        // hit stages.
        long now = level.m_46467_(); if (cast.last == now) return true; cast.last = now;
        int elapsed = (int) (now - cast.start);
        // The target is looked up by UUID each tick, so a target that has left the level fails
        // enemy and cancels the cast.
        LivingEntity target = level.m_8791_(cast.target) instanceof LivingEntity l ? l : null;
        if (elapsed < 0 || elapsed >= ReferenceGearPose.end(cast.move) || disabled(user)
                || !StandaloneGears.five(user) || !enemy(user, target)) { cancel(user); return false; }

        user.m_21573_().m_26573_(); user.m_6858_(false); user.m_20242_(true);
        user.m_20256_(Vec3.f_82478_); user.f_19789_ = 0.0F;
        if (cast.move == 1) {
            // Move 1 travels horizontally toward the target, capped at 7 blocks from the origin,
            // while ReferenceGearPose.jump supplies the height.
            Vec3 away = target.m_20182_().m_82546_(cast.origin).m_82542_(1, 0, 1);
            if (away.m_82553_() > 7.0D) away = away.m_82541_().m_82490_(7.0D);
            double progress = ReferenceGearPose.smooth((elapsed - 8) / 23.0D);
            Vec3 point = cast.origin.m_82549_(away.m_82490_(progress)).m_82520_(0, ReferenceGearPose.jump(elapsed), 0);
            if (!place(level, user, point)) { cancel(user); return false; }
            // The single impact lands at elapsed 35 with radius 5 and one stage of up to 64
            // damage.
            if (elapsed == 35) {
                Vec3 center = BarrageImpact.ground(level, user.m_20182_());
                hit(level, user, cast, center, 5.0D, 64.0F, 1);
                ImpactExplosion.detonateBounded(level, user, null, center.m_82520_(0, -0.4D, 0), 6.0F, 9.0F, true, true, 6.0F, 9.0F);
            }
        } else if (cast.move == 2) {
            // Four stages at 22, 34, 46 and 58 deal at most 15 each, capping a target at 60, and
            // the ground explosion comes on the last stage.
            if (elapsed == 22 || elapsed == 34 || elapsed == 46 || elapsed == 58) {
                hit(level, user, cast, user.m_20182_().m_82520_(0, 0.8D, 0), 7.0D, 15.0F, 4);
            }
            if (elapsed == 58) ImpactExplosion.detonateBounded(level, user, null, BarrageImpact.ground(level, user.m_20182_()), 3.5F, 6.0F, true, true, 3.5F, 6.0F);
        } else {
            if (elapsed >= 14 && elapsed <= 50) {
                Vec3 desired = target.m_20182_().m_82546_(user.m_20182_()).m_82542_(1, 0, 1);
                // Each tick the heading keeps 94% of itself, takes 6% of the direction to the
                // target and is renormalised, so it turns gradually.
                if (desired.m_82556_() > 0.1D) cast.direction = cast.direction.m_82490_(0.94D).m_82549_(desired.m_82541_().m_82490_(0.06D)).m_82541_();
                // Each step is at most 0.62 blocks, and movement stops once 22 blocks have been
                // covered or the target is within 1.3 blocks horizontally.
                if (cast.travelled < 22.0D && desired.m_82553_() > 1.3D) {
                    double step = Math.min(0.62D, desired.m_82553_());
                    Vec3 next = user.m_20182_().m_82549_(cast.direction.m_82490_(step));
                    if (!place(level, user, next)) { cancel(user); return false; }
                    cast.travelled += step;
                }
                // Hits fall at 14, 22, 30, 38 and 46, five stages that match maxStages 5.
                if ((elapsed - 14) % 8 == 0) hit(level, user, cast, user.m_20182_().m_82520_(0, 0.8D, 0), 3.5D, 11.0F, 5);
            }
        }
        // For moves 1 and 2, direction is never updated, so the user keeps facing the initial
        // heading toward the target.
        float yaw = (float) Math.toDegrees(Math.atan2(-cast.direction.f_82479_, cast.direction.f_82481_));
        user.m_146922_(yaw); user.m_5618_(yaw); user.m_5616_(yaw);
        return true;
    }

    // Each target takes at most `maximum` per stage and `maximum * maxStages` over the whole cast.
    private static void hit(ServerLevel level, LuffyWanoCountryEntity user, Cast cast, Vec3 center, double radius, float maximum, int maxStages) {
        // Clearing stageHits lets each victim be hit once per stage, and stages is stored
        // afterwards under ReferenceStages187_ plus the move number.
        cast.stageHits.clear(); cast.stages++;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius + 1.0D),
                candidate -> enemy(user, candidate))) {
            // The distance runs from center to the nearest point of the victim's box, so large
            // entities are caught at their edge, and a second entry for the same UUID in a stage
            // is skipped.
            if (WindSpace.nearest(victim.m_20191_(), center).m_82557_(center) > radius * radius || !user.m_142582_(victim)
                    || !cast.stageHits.add(victim.m_20148_())) continue;
            float already = cast.damage.getOrDefault(victim.m_20148_(), 0.0F);
            // For example, with maximum 15 and maxStages 4 the cap is 60: after 45 taken the
            // amount is 15, and after 60 it is 0 and the victim is skipped. The total is recorded
            // even when LegendDamage.hit returns false.
            float amount = Math.min(maximum, maximum * maxStages - already);
            if (amount <= 0.0F) continue;
            cast.damage.put(victim.m_20148_(), already + amount);
            victim.f_19802_ = 0;
            if (LegendDamage.hit(victim, user, user, amount)) {
                Vec3 push = victim.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_();
                // Knockback is pushed horizontally away from center, at strength 1.0 with a 0.35
                // lift for move 1 and 0.22 with a 0.09 lift otherwise.
                victim.m_20256_(victim.m_20184_().m_82549_(push.m_82490_(cast.move == 1 ? 1.0D : 0.22D)).m_82520_(0, cast.move == 1 ? 0.35D : 0.09D, 0));
            }
        }
        user.getPersistentData().m_128405_("ReferenceStages187_" + cast.move, cast.stages);
    }

    // Moves the entity only if every quarter-block step along the way is loaded and free of collisions.
    private static boolean place(ServerLevel level, LivingEntity entity, Vec3 point) {
        Vec3 start = entity.m_20182_(); Vec3 delta = point.m_82546_(start);
        // At 0.25-block steps, more than 24 steps means a move longer than 6 blocks in one call,
        // which is refused, and tick then cancels the cast.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.25D));
        if (steps > 24) return false;
        for (int step = 1; step <= steps; step++) {
            Vec3 candidate = start.m_82549_(delta.m_82490_((double) step / steps));
            AABB box = entity.m_20191_();
            double dx = candidate.f_82479_ - start.f_82479_, dy = candidate.f_82480_ - start.f_82480_, dz = candidate.f_82481_ - start.f_82481_;
            // Each step needs a loaded block position and no collision in the shifted box, whose
            // bottom is raised by 0.025 so resting on the floor does not count as a collision.
            if (!level.m_46805_(net.minecraft.core.BlockPos.m_274446_(candidate)) || level.m_186434_(entity, new AABB(
                    box.f_82288_ + dx, box.f_82289_ + dy + 0.025D, box.f_82290_ + dz,
                    box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz)).iterator().hasNext()) return false;
        }
        // Only the final point is applied, and the intermediate steps are used just for the checks
        // above.
        entity.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_); return true;
    }

    public static void cancel(LuffyWanoCountryEntity user) {
        if (!(user.m_9236_() instanceof ServerLevel level)) return;
        Cast cast = casts(level).remove(user.m_20148_());
        // Returns when nothing is active, so calls on death, leave and expiry are harmless
        // repeats.
        if (cast == null && !running(user) && !user.getPersistentData().m_128471_("ReferenceActive187")) return;
        ReferenceGearState.set(user, 0, 0L); user.m_20242_(cast != null ? cast.gravity : user.getPersistentData().m_128471_("ReferenceGravity187"));
        user.getPersistentData().m_128473_("ReferenceActive187"); user.getPersistentData().m_128473_("ReferenceGravity187");
        user.m_20256_(Vec3.f_82478_); user.f_19789_ = 0.0F; user.m_21195_(MinepieceModMobEffects.SKILL.get());
        user.setAnimation("undefined"); user.setAnimationProcedure("empty");
        // Clearing skill releases the gates that test it, and NewEraLuffyGap is set to 12 for the
        // entity's other combat code.
        user.getPersistentData().m_128347_("skill", 0); user.getPersistentData().m_128405_("NewEraLuffyGap", 12);
    }

    @SubscribeEvent public static void living(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof LuffyWanoCountryEntity user) tick(user);
    }
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof LuffyWanoCountryEntity e) cancel(e); }
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent event) { if (event.getEntity() instanceof LuffyWanoCountryEntity e) cancel(e); }
    /**
     * Clearing CASTS leaves the persistent tags intact, so a later tick sees ReferenceActive187
     * without a Cast and cancels it.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { CASTS.clear(); }
    private ReferenceGearCombat() {}
}
