/*
 * Wraps one server-side mob for a single tick of a combat skill, taking a snapshot of its level,
 * persistent tag, current target and a size scale of at least 1. Parameters reach the imported
 * attack, knockback and terrain procedures by being written into the mob's persistent tag just
 * before each call. The same tag holds the counters cnt1 and cnt2, the stored target point and the
 * projectile trajectory, so they carry over between ticks. Radii, lengths, ranges, particle
 * extents and sound volume are mostly multiplied by the scale, so larger mobs reach further.
 * Multi-tick moves pair a store step with later reads: storeTargetPosition before shouldStrike,
 * and storeTrajectory before getInterpolatedPosition and tryAdvance.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.performance.NativeTerrain;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.KnockbackProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-tick helper around a mob that drives the MinePiece combat procedures, particles and sounds.
 */
public final class CombatContext {
    public static final int EFFECT_4 = 4;
    public static final int EFFECT_5 = 5;
    public static final int EFFECT_8 = 8;
    public static final int EFFECT_9 = 9;
    public static final int EFFECT_10 = 10;
    public static final int EFFECT_12 = 12;
    public final LevelAccessor level;
    public final ServerLevel serverLevel;
    public final Mob mob;
    /**
     * The mob's persistent tag. Every counter, stored point and procedure parameter below is read
     * from and written to it, so values persist across ticks and are shared with anything else
     * that holds the mob.
     */
    public final CompoundTag data;
    public final LivingEntity target;
    public final double scale;

    /**
     * Must be built on the server, because the mob's level is cast to ServerLevel and that cast
     * fails for a client level. The target is read once here, so a target change later in the tick
     * is not seen. The scale never drops below 1: a reported size of 0.6 becomes 1.0, while 2.5
     * stays 2.5.
     */
    CombatContext(LevelAccessor level, Mob mob) {
        this.level = level;
        this.serverLevel = (ServerLevel)mob.m_9236_();
        this.mob = mob;
        this.data = mob.getPersistentData();
        this.target = mob.m_5448_();
        this.scale = Math.max(1.0, ReturnEntitySizeProcedure.execute(mob));
    }

    /**
     * Returns the current cnt1 and stores it plus one, so a skill sees 0, 1, 2 on successive
     * ticks. A missing key reads as 0. The value is kept as a double and cast back, so a fraction
     * written elsewhere is truncated.
     */
    public int nextCount() {
        int count = (int)this.data.m_128459_("cnt1");
        this.data.m_128347_("cnt1", (double)(count + 1));
        return count;
    }

    /**
     * Only skill is reset here; cnt1 and the other stored keys keep their values.
     */
    public void resetSkill() {
        this.data.m_128347_("skill", 0.0);
    }

    public void playAnimation(String animation) {
        // Mobs implementing IAnimatableEntity get a direct call without reflection.
        if (this.mob instanceof IAnimatableEntity) {
            IAnimatableEntity animatable = (IAnimatableEntity)this.mob;
            animatable.setAnimation(animation);
        } else {
            // Fall back to a setAnimation(String) method found by reflection; mobs without one are ignored.
            try {
                Method method = this.mob.getClass().getMethod("setAnimation", String.class);
                method.invoke((Object)this.mob, new Object[]{animation});
            }
            catch (ReflectiveOperationException ex) {
            }
        }
    }

    /**
     * Stops pathfinding, clears the accumulated fall distance and adds slowness for 5 ticks at
     * amplifier 4 without particles. Because the effect is short, the mob is held only while this
     * keeps being called.
     */
    public void halt() {
        this.mob.m_21573_().m_26573_();
        this.mob.f_19789_ = 0.0f;
        this.mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));
    }

    /**
     * Aims at the target's mid-height rather than its feet. Does nothing without a target.
     */
    public void faceTarget() {
        if (this.target != null) {
            this.faceDirection(this.target.m_20182_().m_82520_(0.0, (double)this.target.m_20206_() * 0.5, 0.0));
        }
    }

    /**
     * After RotateEntityProcedure runs, the mob's yaw is read back and copied into body and head
     * rotation and into their previous-tick values, so the turn shows at once instead of being
     * interpolated from the old angle.
     */
    public void faceDirection(Vec3 point) {
        RotateEntityProcedure.execute(point.f_82479_, point.f_82480_, point.f_82481_, this.mob);
        float yaw = this.mob.m_146908_();
        this.mob.m_5618_(yaw);
        this.mob.m_5616_(yaw);
        this.mob.f_19859_ = yaw;
        this.mob.f_20884_ = yaw;
        this.mob.f_20886_ = yaw;
    }

    /** Stores the target position, or a point four blocks ahead without a target, under mx-mz. */
    public void storeTargetPosition() {
        Vec3 point = this.target != null ? this.target.m_20182_() : this.mob.m_20182_().m_82549_(this.getForward().m_82490_(4.0));
        this.data.m_128347_("demoniclegends_mx", point.f_82479_);
        this.data.m_128347_("demoniclegends_my", point.f_82480_);
        this.data.m_128347_("demoniclegends_mz", point.f_82481_);
    }

    /**
     * Reads the point saved by storeTargetPosition. If nothing was stored, each coordinate reads
     * as 0, which gives the world origin.
     */
    public Vec3 loadTargetPosition() {
        return new Vec3(this.data.m_128459_("demoniclegends_mx"), this.data.m_128459_("demoniclegends_my"),
                this.data.m_128459_("demoniclegends_mz"));
    }

    public Vec3 getMobCenter() {
        return this.mob.m_20182_().m_82520_(0.0, (double)this.mob.m_20206_() * 0.5, 0.0);
    }

    /**
     * Builds a horizontal unit vector from the yaw, ignoring pitch: yaw 0 gives (0, 0, 1) and yaw
     * 90 gives (-1, 0, 0).
     */
    public Vec3 getForward() {
        float radians = this.mob.m_146908_() * ((float)Math.PI / 180F);
        return new Vec3((double)(-Mth.m_14031_(radians)), 0.0, (double)Mth.m_14089_(radians));
    }

    public Vec3 getDirectionToTarget() {
        // Without a target the mob's facing is used, so callers always get a usable direction.
        if (this.target == null) {
            return this.getForward();
        }
        Vec3 direction = this.target.m_20182_().m_82520_(0.0, (double)this.target.m_20206_() * 0.5, 0.0)
                .m_82546_(this.getMobCenter());
        // When the two centers are within 0.01 blocks of each other (squared length under 1.0E-4),
        // the direction cannot be normalized meaningfully, so the mob's facing is used instead.
        return direction.m_82556_() < 1.0E-4 ? this.getForward() : direction.m_82541_();
    }

    /**
     * Replaces the velocity rather than adding to it. Setting hurtMarked makes the server send the
     * new motion to clients.
     */
    public void pushVelocity(Vec3 velocity) {
        this.mob.m_20256_(velocity);
        this.mob.f_19864_ = true;
    }

    /**
     * Current health over maximum health: 15 of 20 gives 0.75. A maximum below 1 is treated as 1,
     * so the divisor is never zero.
     */
    public double getHealthRatio() {
        return (double)this.mob.m_21223_() / (double)Math.max(1.0f, this.mob.m_21233_());
    }

    /**
     * Parameters reach RangeAttackProcedure through the persistent tag rather than as arguments.
     * Only the radius is multiplied by scale, so radius 3 on a scale-2 mob writes Range 6.
     */
    public void dealDamage(Vec3 point, double damage, double radius, double knockback, int effect,
            boolean armamentPower) {
        this.data.m_128347_("Damage", damage);
        this.data.m_128347_("Range", radius * this.scale);
        this.data.m_128347_("knockback", knockback);
        this.data.m_128347_("effect", (double)effect);
        this.data.m_128379_("attack", armamentPower);
        RangeAttackProcedure.execute(this.level, point.f_82479_, point.f_82480_, point.f_82481_, this.mob);
        // effect and attack are put back to 0 and false after the call, so a later procedure run
        // does not inherit them. Damage, Range and knockback stay as written.
        this.data.m_128347_("effect", 0.0);
        this.data.m_128379_("attack", false);
    }

    /**
     * The knockback direction is written before the hit and zeroed after it, so it applies to this
     * call only.
     */
    public void dealDamageWithKnockback(Vec3 point, double damage, double radius, double knockback, int effect,
            boolean armamentPower, Vec3 direction) {
        this.data.m_128347_("x_knockback", direction.f_82479_);
        this.data.m_128347_("y_knockback", direction.f_82480_);
        this.data.m_128347_("z_knockback", direction.f_82481_);
        this.dealDamage(point, damage, radius, knockback, effect, armamentPower);
        this.data.m_128347_("x_knockback", 0.0);
        this.data.m_128347_("y_knockback", 0.0);
        this.data.m_128347_("z_knockback", 0.0);
    }

    /** Deals damage at points spaced along a line from the start in the given direction. */
    public void sweepAttack(Vec3 start, Vec3 direction, double length, double damage, double radius,
            double knockback, int effect, boolean armamentPower, ParticleOptions particles) {
        // A zero direction gives a zero step, which places every hit at the start point.
        Vec3 step = direction.m_82541_();
        // Hit points sit 0.8 of the scaled radius apart, but never closer than 1 block.
        double spacing = Math.max(1.0, radius * this.scale * 0.8);
        // Distance starts at 0 and the scaled length is included. For example, radius 2, length 5
        // and scale 1 give spacing 1.6 and hits at 0, 1.6, 3.2 and 4.8.
        for (double distance = 0.0; distance <= length * this.scale; distance += spacing) {
            Vec3 point = start.m_82549_(step.m_82490_(distance));
            this.dealDamage(point, damage, radius, knockback, effect, armamentPower);
            if (particles != null) {
                this.spawnParticles(particles, point, 2, 0.2 * radius, 0.02);
            }
        }
    }

    /** Position along the stored trajectory after age steps of the given length. */
    public Vec3 getInterpolatedPosition(int age, double progress) {
        Vec3 start = new Vec3(this.data.m_128459_("demoniclegends_px"), this.data.m_128459_("demoniclegends_py"),
                this.data.m_128459_("demoniclegends_pz"));
        Vec3 delta = new Vec3(this.data.m_128459_("demoniclegends_pdx"), this.data.m_128459_("demoniclegends_pdy"),
                this.data.m_128459_("demoniclegends_pdz"));
        // Moves age × progress blocks along the stored unit direction, so age 10 with progress 0.5
        // gives a point 5 blocks from the start. Without an earlier storeTrajectory every key
        // reads 0, and the point stays at the origin.
        return start.m_82549_(delta.m_82490_((double)age * progress));
    }

    public void storeTrajectory(Vec3 start, Vec3 direction) {
        // Storing the direction normalized makes progress in getInterpolatedPosition a distance in
        // blocks per step.
        Vec3 normalized = direction.m_82541_();
        this.data.m_128347_("demoniclegends_px", start.f_82479_);
        this.data.m_128347_("demoniclegends_py", start.f_82480_);
        this.data.m_128347_("demoniclegends_pz", start.f_82481_);
        this.data.m_128347_("demoniclegends_pdx", normalized.f_82479_);
        this.data.m_128347_("demoniclegends_pdy", normalized.f_82480_);
        this.data.m_128347_("demoniclegends_pdz", normalized.f_82481_);
    }

    /// Advances the projectile one step. Returns true after a hit or once past the maximum range.
    public boolean tryAdvance(int age, double progress, double cappedRange, double damage, double radius,
            double knockback, int effect, boolean armamentPower, ParticleOptions trail) {
        Vec3 point = this.getInterpolatedPosition(age, progress);
        if (trail != null) {
            this.spawnParticles(trail, point, 6, 0.25 * radius, 0.02);
        }
        BlockPos blockPos = BlockPos.m_274446_(point);
        // Terrain counts as a hit only when the block at the point has a non-empty collision
        // shape. Air and other blocks without collision let the projectile pass.
        boolean terrain = !this.serverLevel.m_8055_(blockPos).m_60812_(this.serverLevel, blockPos).m_83281_();
        // An entity within half the radius also stops the projectile. Damage is then dealt with
        // the full radius at that point.
        if (terrain || !this.findNearby(point, radius * 0.5).isEmpty()) {
            this.dealDamage(point, damage, radius, knockback, effect, armamentPower);
            return true;
        }
        // Otherwise the projectile ends once its travelled distance reaches the scaled range:
        // progress 0.5, range 20 and scale 1 end it at age 40.
        return age * progress >= cappedRange * this.scale;
    }

    /**
     * Sets forward velocity and tests for contact in the same call. It returns false without
     * dealing damage while nothing is in reach, leaving the mob moving.
     */
    public boolean lunge(double speed, double damage, double radius, double knockback, int effect,
            Vec3 knockbackDirection) {
        Vec3 forward = this.getForward();
        // Horizontal speed follows the facing. Vertical speed keeps any fall but is capped at 0.2
        // upward, so repeated calls cannot launch the mob upward.
        this.pushVelocity(new Vec3(forward.f_82479_ * speed, Math.min(this.mob.m_20184_().f_82480_, 0.2),
                forward.f_82481_ * speed));
        // Contact is checked one block past the front of the bounding box, measured from the mob's
        // center along its facing.
        Vec3 contactPoint = this.getMobCenter().m_82549_(forward.m_82490_((double)this.mob.m_20205_() * 0.5 + 1.0));
        if (this.findNearby(contactPoint, radius * 0.5).isEmpty()) {
            return false;
        }
        // Lunge hits always use armament power. Velocity is zeroed afterwards, so the mob stops on
        // impact.
        this.dealDamageWithKnockback(contactPoint, damage, radius, knockback, effect, true, knockbackDirection);
        this.pushVelocity(Vec3.f_82478_);
        return true;
    }

    /* Leaps toward the stored target position at jumpTick, then reports one landing per jump. */
    public boolean shouldStrike(int age, int jumpTick, double verticalSpeed, double maximumHorizontal,
            int landingGraceTicks) {
        // On the jump tick the leap is launched and cnt2 is cleared, which arms the single landing
        // report.
        if (age == jumpTick) {
            Vec3 delta = this.loadTargetPosition().m_82546_(this.mob.m_20182_());
            double horizontalDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
            // Horizontal speed is the distance divided by 11, capped at maximumHorizontal. A
            // target 22 blocks away with a maximum of 1.5 gives min(1.5, 2) = 1.5; one 5.5 blocks
            // away gives 0.5. Under 0.1 blocks the leap goes straight up.
            double scaleFactor = horizontalDistance < 0.1 ? 0.0
                    : Math.min(maximumHorizontal, horizontalDistance / 11.0) / horizontalDistance;
            this.pushVelocity(new Vec3(delta.f_82479_ * scaleFactor, verticalSpeed, delta.f_82481_ * scaleFactor));
            this.data.m_128347_("cnt2", 0.0);
            return false;
        }
        // Landing is checked only from three ticks after the jump, so the mob still standing on
        // the ground at take-off is not counted. After landingGraceTicks the strike fires even in
        // mid-air. Storing the age in cnt2 makes it non-zero, so later calls return false until
        // the next jump.
        if (age > jumpTick + 2 && this.data.m_128459_("cnt2") == 0.0
                && (this.mob.m_20096_() || age > jumpTick + landingGraceTicks)) {
            this.data.m_128347_("cnt2", (double)age);
            this.mob.f_19789_ = 0.0f;
            return true;
        }
        return false;
    }

    /**
     * Returns the age recorded at landing, or 0 before the mob has landed since the last jump.
     */
    public int getStrikeCount() {
        return (int)this.data.m_128459_("cnt2");
    }

    public List<LivingEntity> findEntitiesInCone(Vec3 start, Vec3 direction, double range, double angleDegrees) {
        Vec3 forward = direction.m_82541_();
        // angleDegrees is the half-angle from the axis; 30 degrees gives a cosine limit of about
        // 0.866.
        double cosineLimit = Math.cos(Math.toRadians(angleDegrees));
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity candidate : this.findNearby(start, range)) {
            Vec3 offset = candidate.m_20182_().m_82520_(0.0, (double)candidate.m_20206_() * 0.5, 0.0)
                    .m_82546_(start);
            // Entities whose center is within 1 block of the start are included whatever their
            // direction.
            if (offset.m_82556_() < 1.0 || offset.m_82541_().m_82526_(forward) >= cosineLimit) {
                result.add(candidate);
            }
        }
        return result;
    }

    public void hitInCone(Vec3 start, Vec3 direction, double range, double angleDegrees, double damage,
            double knockback, int effect) {
        for (LivingEntity candidate : this.findEntitiesInCone(start, direction, range, angleDegrees)) {
            // Each entity in the cone gets its own RangeAttackProcedure call centred on it, with a
            // fixed radius of 1.5 (scaled in dealDamage) and no armament power.
            this.dealDamage(candidate.m_20182_().m_82520_(0.0, (double)candidate.m_20206_() * 0.5, 0.0),
                    damage, 1.5, knockback, effect, false);
        }
    }

    public void spawnParticleStream(ParticleOptions particle, Vec3 start, Vec3 direction, double length,
            double coneAngle, int count) {
        Vec3 forward = direction.m_82541_();
        // Each particle is placed at a random distance up to the scaled length. Its jitter is half
        // of that distance × tan(coneAngle), so at 45 degrees a particle 4 blocks out gets a
        // jitter of 2.
        double spread = Math.tan(Math.toRadians(coneAngle));
        for (int i = 0; i < count; ++i) {
            double distance = this.mob.m_217043_().m_188500_() * length * this.scale;
            Vec3 point = start.m_82549_(forward.m_82490_(distance));
            double radius = distance * spread;
            CosmeticParticles.send(this.serverLevel, particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, radius * 0.5, radius * 0.5, radius * 0.5, 0.02);
        }
    }

    /**
     * Creates a visual-only bolt, so it deals no damage and lights no fire. The bolt is moved to
     * the point and passed to TerrainRules.addEntity. Nothing happens if the entity type returns
     * no instance.
     */
    public void strikeLightning(Vec3 point) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(this.serverLevel);
        if (lightning != null) {
            lightning.m_6027_(point.f_82479_, point.f_82480_, point.f_82481_);
            lightning.m_20874_(true);
            TerrainRules.addEntity(this.serverLevel, lightning);
        }
    }

    /**
     * Sets every entity found near the point on fire for the given seconds. The radius is not
     * multiplied by scale here.
     */
    public void igniteNearby(Vec3 point, double radius, int seconds) {
        for (LivingEntity candidate : this.findNearby(point, radius)) {
            candidate.m_20254_(seconds);
        }
    }

    /**
     * knockback and Range stay in the tag after the call, replacing what an earlier dealDamage
     * wrote.
     */
    public void knockbackNearby(Vec3 point, double strength, double radius) {
        this.data.m_128347_("knockback", strength);
        this.data.m_128347_("Range", radius * this.scale);
        KnockbackProcedure.execute(this.level, point.f_82479_, point.f_82480_, point.f_82481_, this.mob);
    }

    /** Fractures terrain around the point through the native terrain bridge, without particles. */
    public void fractureTerrain(Vec3 point, double damage, double radius) {
        // Parameters pass through the tag as BlockDamage and BlockRange. noParticle is set here
        // and not cleared afterwards.
        this.data.m_128347_("BlockDamage", damage);
        this.data.m_128347_("BlockRange", radius * this.scale);
        this.data.m_128379_("noParticle", true);
        NativeTerrain.fracture(this.level, point.f_82479_, point.f_82480_, point.f_82481_, this.mob);
    }

    /**
     * Every area helper in this class collects entities through StandaloneCombat.nearby, so its
     * selection rules apply throughout.
     */
    public List<LivingEntity> findNearby(Vec3 point, double radius) {
        return StandaloneCombat.nearby(this, point, radius);
    }

    public void applyEffectNearby(Vec3 point, double radius, MobEffect effect, int duration, int amplifier) {
        for (LivingEntity candidate : this.findNearby(point, radius)) {
            // Each target gets its own effect instance, with the mob as the source.
            candidate.m_147207_(new MobEffectInstance(effect, duration, amplifier), this.mob);
        }
    }

    public void stunNearby(Vec3 point, double radius, int duration) {
        this.applyEffectNearby(point, radius, MinepieceModMobEffects.STUN.get(), duration, 0);
    }

    public void spawnParticles(ParticleOptions particles, Vec3 point, int count, double spread, double speed) {
        CosmeticParticles.send(this.serverLevel, particles, point.f_82479_, point.f_82480_, point.f_82481_, count, spread, spread, spread, speed);
    }

    public void spawnParticleRing(ParticleOptions particles, Vec3 center, double radius, int count) {
        // Points are evenly spaced on a horizontal circle of the scaled radius, 0.2 above the
        // center. A count of 4 puts them at 0, 90, 180 and 270 degrees; a count of 0 sends
        // nothing.
        double scaledRadius = radius * this.scale;
        for (int i = 0; i < count; ++i) {
            double angle = Math.PI * 2.0 * i / count;
            CosmeticParticles.send(this.serverLevel, particles, center.f_82479_ + Math.cos(angle) * scaledRadius, center.f_82480_ + 0.2,
                    center.f_82481_ + Math.sin(angle) * scaledRadius, 1, 0.0, 0.05, 0.0, 0.01);
        }
    }

    public void spawnParticleColumn(ParticleOptions particles, Vec3 base, double height, double spread) {
        // Sends one particle every half block up to the scaled height, not including it: height 2
        // and scale 1 give heights 0, 0.5, 1 and 1.5.
        for (double y = 0.0; y < height * this.scale; y += 0.5) {
            CosmeticParticles.send(this.serverLevel, particles, base.f_82479_, base.f_82480_ + y, base.f_82481_, 1, spread, 0.1, spread, 0.01);
        }
    }

    public void playSound(SoundEvent sound, Vec3 point, float volume, float pitch) {
        // Played with no excluded player at the block containing the point. Volume grows with
        // scale, so volume 1 on a scale-2 mob plays at 2.
        this.serverLevel.m_5594_(null, BlockPos.m_274446_(point), sound, SoundSource.HOSTILE,
                volume * (float)this.scale, pitch);
    }

    public void playSoundByName(String name, Vec3 point, float volume, float pitch) {
        // Looks the sound up under the minepiece namespace; an unknown name plays nothing.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS
                .getValue(new ResourceLocation("minepiece", name));
        if (sound != null) {
            this.playSound(sound, point, volume, pitch);
        }
    }

    // The same helpers under the names ElderSkills calls.
    public int tick() { return this.nextCount(); }
    public void finish() { this.resetSkill(); }
    public void holdStill() { this.halt(); }
    public void trackTarget() { this.storeTargetPosition(); }
    public Vec3 trackedPos() { return this.loadTargetPosition(); }
    public Vec3 center() { return this.getMobCenter(); }
    public Vec3 forward() { return this.getForward(); }
    public Vec3 aimDirection() { return this.getDirectionToTarget(); }
    public void setVelocity(Vec3 velocity) { this.pushVelocity(velocity); }
    public void damageArea(Vec3 point, double damage, double radius, double knockback, int effect, boolean armamentPower) {
        this.dealDamage(point, damage, radius, knockback, effect, armamentPower);
    }
    public void damageAreaLaunch(Vec3 point, double damage, double radius, double knockback, int effect,
            boolean armamentPower, Vec3 direction) {
        this.dealDamageWithKnockback(point, damage, radius, knockback, effect, armamentPower, direction);
    }
    public void lineAttack(Vec3 start, Vec3 direction, double length, double damage, double radius,
            double knockback, int effect, boolean armamentPower, ParticleOptions particles) {
        this.sweepAttack(start, direction, length, damage, radius, knockback, effect, armamentPower, particles);
    }
    public boolean dashHit(double speed, double damage, double radius, double knockback, int effect, Vec3 knockbackDirection) {
        return this.lunge(speed, damage, radius, knockback, effect, knockbackDirection);
    }
    public boolean leapLanded(int age, int jumpTick, double verticalSpeed, double maximumHorizontal, int landingGraceTicks) {
        return this.shouldStrike(age, jumpTick, verticalSpeed, maximumHorizontal, landingGraceTicks);
    }
    public int landedTick() { return this.getStrikeCount(); }
    public List<LivingEntity> entitiesInCone(Vec3 start, Vec3 direction, double range, double angleDegrees) {
        return this.findEntitiesInCone(start, direction, range, angleDegrees);
    }
    public void damageCone(Vec3 start, Vec3 direction, double range, double angleDegrees, double damage,
            double knockback, int effect) {
        this.hitInCone(start, direction, range, angleDegrees, damage, knockback, effect);
    }
    public void particleCone(ParticleOptions particle, Vec3 start, Vec3 direction, double length, double coneAngle, int count) {
        this.spawnParticleStream(particle, start, direction, length, coneAngle, count);
    }
    public void effectArea(Vec3 point, double radius, MobEffect effect, int duration, int amplifier) {
        this.applyEffectNearby(point, radius, effect, duration, amplifier);
    }
    public void areaPulse(Vec3 point, double radius, int duration) { this.stunNearby(point, radius, duration); }
    public void groundShake(Vec3 point, double strength, double radius) { this.knockbackNearby(point, strength, radius); }
    /**
     * The int radius is widened to double before it is passed on.
     */
    public void groundImpact(Vec3 point, double damage, int radius) { this.fractureTerrain(point, damage, radius); }
    public void particles(ParticleOptions particles, Vec3 point, int count, double spread, double speed) {
        this.spawnParticles(particles, point, count, spread, speed);
    }
    public void particleCircle(ParticleOptions particles, Vec3 center, double radius, int count) {
        this.spawnParticleRing(particles, center, radius, count);
    }
    public void particleBlast(ParticleOptions particles, Vec3 base, double height, double spread) {
        this.spawnParticleColumn(particles, base, height, spread);
    }
    public void playNamedSound(String name, Vec3 point, float volume, float pitch) { this.playSoundByName(name, point, volume, pitch); }
}
