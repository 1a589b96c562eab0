/*
 * A per-call combat toolkit built around one mob. It snapshots the level, the mob's target, its
 * persistent data and a size factor, and offers helpers for aiming, movement, hits, particles and
 * sounds. Most attacks write parameters such as Damage, Range and knockback into the persistent
 * data and then run a minepiece procedure that reads them. Multi-tick moves keep their state in
 * the same data: cnt1 counts calls, cnt2 holds a landing tick, and demoniclegends_* keys hold a
 * stored point and trajectory. Ranges, lengths, rings and sound volume scale with entitySize.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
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
 * Combat helper wrapping a mob, its target and its persistent data. setAnimation goes through
 * IAnimatableEntity when available, otherwise through reflection, and silently does nothing if
 * neither works.
 */
public final class CombatContext {
    /**
     * These are phase lengths in ticks, exposed for callers; nothing in this class reads them.
     */
    public static final int WINDUP_TICKS = 4;
    public static final int STRIKE_TICKS = 5;
    public static final int RECOVER_TICKS = 8;
    public static final int SWEEP_TICKS = 9;
    public static final int LEAP_TICKS = 10;
    public static final int CHARGE_TICKS = 12;

    public final LevelAccessor level;
    public final ServerLevel serverLevel;
    public final Mob mob;
    public final CompoundTag data;
    public final LivingEntity target;
    /**
     * entitySize is never below 1.0, so scaling by it only ever enlarges areas.
     */
    public final double entitySize;

    CombatContext(LevelAccessor level, Mob mob) {
        this.level = level;
        // The cast requires the mob's level to be a ServerLevel; any other level type throws
        // ClassCastException here.
        this.serverLevel = (ServerLevel) mob.m_9236_();
        this.mob = mob;
        this.data = mob.getPersistentData();
        // The target is captured once, when the context is built, and may be null. Helpers below
        // fall back to getForward when it is null.
        this.target = mob.m_5448_();
        this.entitySize = Math.max(1.0, ReturnEntitySizeProcedure.execute(mob));
    }

    public int nextCounter() {
        // The stored double is truncated and the value from before the increment is returned. For
        // example, a stored 3 returns 3 and leaves 4.
        int value = (int) data.m_128459_("cnt1");
        data.m_128347_("cnt1", value + 1);
        return value;
    }

    public void resetSkill() {
        data.m_128347_("skill", 0.0);
    }

    public void playAnimation(String name) {
        // The interface is used first. Otherwise a public setAnimation(String) is found by
        // reflection, and any reflective failure is swallowed, including a missing method or an
        // exception thrown inside it.
        if (mob instanceof IAnimatableEntity animatable) {
            animatable.setAnimation(name);
            return;
        }
        try {
            mob.getClass().getMethod("setAnimation", String.class).invoke(mob, name);
        } catch (ReflectiveOperationException ignored) {
            // No setAnimation available on this mob.
        }
    }

    public void stopMoving() {
        mob.m_21573_().m_26573_();
        mob.f_19789_ = 0.0F;
        // The effect instance lasts 5 ticks at amplifier 4, with its two boolean flags off.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));
    }

    public void lookAtTarget() {
        if (target != null) {
            // The aim point is the target's mid-height, half of m_20206_ above its position.
            faceDirection(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0));
        }
    }

    public void faceDirection(Vec3 point) {
        // RotateEntityProcedure sets the yaw from the point. That yaw is then copied into each
        // setter and field below so they all hold the same value.
        RotateEntityProcedure.execute(point.f_82479_, point.f_82480_, point.f_82481_, mob);
        float yaw = mob.m_146908_();
        mob.m_5618_(yaw);
        mob.m_5616_(yaw);
        mob.f_19859_ = yaw;
        mob.f_20884_ = yaw;
        mob.f_20886_ = yaw;
    }

    public void storeTargetPosition() {
        // Without a target, the stored point is 4 blocks ahead along getForward.
        Vec3 point = target != null
                ? target.m_20182_() : mob.m_20182_().m_82549_(getForward().m_82490_(4.0));
        data.m_128347_("demoniclegends_mx", point.f_82479_);
        data.m_128347_("demoniclegends_my", point.f_82480_);
        data.m_128347_("demoniclegends_mz", point.f_82481_);
    }

    public Vec3 loadTargetPosition() {
        return new Vec3(data.m_128459_("demoniclegends_mx"),
                data.m_128459_("demoniclegends_my"), data.m_128459_("demoniclegends_mz"));
    }

    public Vec3 getEyePosition() {
        return mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.5, 0.0);
    }

    public Vec3 getForward() {
        float radians = mob.m_146908_() * 0.017453292F;
        // Degrees are converted to radians with pi/180 and turned into a horizontal vector with
        // zero vertical component.
        return new Vec3(-Mth.m_14031_(radians), 0.0, Mth.m_14089_(radians));
    }

    public Vec3 getDirectionToTarget() {
        if (target == null) return getForward();
        Vec3 direction = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                .m_82546_(getEyePosition());
        // A squared length below 1e-4 falls back to getForward, so a near-zero vector is never
        // normalized.
        return direction.m_82556_() < 1.0E-4 ? getForward() : direction.m_82541_();
    }

    public void setVelocity(Vec3 velocity) {
        mob.m_20256_(velocity);
        mob.f_19864_ = true;
    }

    public double getHealthRatio() {
        // The denominator is floored at 1 to avoid dividing by zero. For example, 30 health of 60
        // gives 0.5.
        return mob.m_21223_() / Math.max(1.0f, mob.m_21233_());
    }

    public void hitArea(Vec3 position, double damage, double range, double knockback,
            int effect, boolean attack) {
        // Parameters reach RangeAttackProcedure through persistent data. Range is scaled by
        // entitySize, so range 3 on a size-2 mob stores 6. effect and attack are reset after the
        // call, but Damage, Range and knockback stay set.
        data.m_128347_("Damage", damage);
        data.m_128347_("Range", range * entitySize);
        data.m_128347_("knockback", knockback);
        data.m_128347_("effect", effect);
        data.m_128379_("attack", attack);
        RangeAttackProcedure.execute(level, position.f_82479_, position.f_82480_, position.f_82481_, mob);
        data.m_128347_("effect", 0.0);
        data.m_128379_("attack", false);
    }

    public void hitAreaWithKnockback(Vec3 position, double damage, double range,
            double knockback, int effect, boolean attack, Vec3 direction) {
        // The direction sits in x/y/z_knockback only during this one hit and is zeroed afterwards.
        data.m_128347_("x_knockback", direction.f_82479_);
        data.m_128347_("y_knockback", direction.f_82480_);
        data.m_128347_("z_knockback", direction.f_82481_);
        hitArea(position, damage, range, knockback, effect, attack);
        data.m_128347_("x_knockback", 0.0);
        data.m_128347_("y_knockback", 0.0);
        data.m_128347_("z_knockback", 0.0);
    }

    public void sweepAttack(Vec3 origin, Vec3 direction, double length, double damage,
            double range, double knockback, int effect, boolean attack, ParticleOptions particle) {
        Vec3 heading = direction.m_82541_();
        // Hit spheres are spaced closer than their size so they overlap along the path.
        double step = Math.max(1.0, range * entitySize * 0.8);
        // Hits run from 0 to length * entitySize inclusive, so a zero length still hits once at
        // the origin. Range 2 on size 1 gives a step of 1.6; range is scaled again inside hitArea.
        for (double traveled = 0.0; traveled <= length * entitySize; traveled += step) {
            Vec3 position = origin.m_82549_(heading.m_82490_(traveled));
            hitArea(position, damage, range, knockback, effect, attack);
            if (particle != null) {
                spawnParticles(particle, position, 2, 0.2 * range, 0.02);
            }
        }
    }

    public Vec3 getStoredPosition(int tick, double velocity) {
        Vec3 origin = new Vec3(data.m_128459_("demoniclegends_px"),
                data.m_128459_("demoniclegends_py"), data.m_128459_("demoniclegends_pz"));
        Vec3 direction = new Vec3(data.m_128459_("demoniclegends_pdx"),
                data.m_128459_("demoniclegends_pdy"), data.m_128459_("demoniclegends_pdz"));
        // The result is the origin plus the stored unit direction times tick * velocity. For
        // example, tick 5 at velocity 0.8 is 4 blocks along.
        return origin.m_82549_(direction.m_82490_(tick * velocity));
    }

    public void storeTrajectory(Vec3 origin, Vec3 direction) {
        // Normalizing here keeps getStoredPosition's travelled distance equal to tick * velocity.
        direction = direction.m_82541_();
        data.m_128347_("demoniclegends_px", origin.f_82479_);
        data.m_128347_("demoniclegends_py", origin.f_82480_);
        data.m_128347_("demoniclegends_pz", origin.f_82481_);
        data.m_128347_("demoniclegends_pdx", direction.f_82479_);
        data.m_128347_("demoniclegends_pdy", direction.f_82480_);
        data.m_128347_("demoniclegends_pdz", direction.f_82481_);
    }

    public boolean dashStep(int tick, double velocity, double length, double damage, double range,
            double knockback, int effect, boolean attack, ParticleOptions particle) {
        Vec3 position = getStoredPosition(tick, velocity);
        if (particle != null) {
            spawnParticles(particle, position, 6, 0.25 * range, 0.02);
        }
        BlockPos pos = BlockPos.m_274446_(position);
        // The step hits and returns true when the block check at the point reports blocked, or
        // when any entity lies within half the range. Otherwise it returns true, without hitting,
        // once tick * velocity reaches length * entitySize.
        boolean blocked = !serverLevel.m_8055_(pos)
                .m_60812_(serverLevel, pos).m_83281_();
        if (blocked || !findNearby(position, range * 0.5).isEmpty()) {
            hitArea(position, damage, range, knockback, effect, attack);
            return true;
        }
        return tick * velocity >= length * entitySize;
    }

    public boolean lungeAttack(double horizontalSpeed, double damage, double range,
            double knockback, int effect, Vec3 damageKnockback) {
        Vec3 forward = getForward();
        // The current vertical speed is kept but capped at 0.2.
        setVelocity(new Vec3(forward.f_82479_ * horizontalSpeed,
                Math.min(mob.m_20184_().f_82480_, 0.2), forward.f_82481_ * horizontalSpeed));
        // The probe point is half of m_20205_ plus 1 block ahead of the mob's mid-height.
        Vec3 position = getEyePosition().m_82549_(
                forward.m_82490_(mob.m_20205_() * 0.5 + 1.0));
        // With nobody within half the range, nothing is hit and the lunge velocity stays. A hit
        // always uses attack true and directional knockback, then zeroes the velocity.
        if (findNearby(position, range * 0.5).isEmpty()) return false;
        hitAreaWithKnockback(position, damage, range, knockback, effect, true, damageKnockback);
        setVelocity(Vec3.f_82478_);
        return true;
    }

    /**
     * Starts a flat approach from the striking tick, then locks the landing tick after grounding.
     */
    public boolean updateCharge(int tick, int strikeTick, double launchY,
            double horizontalSpeed, int fallbackTick) {
        if (tick == strikeTick) {
            Vec3 delta = loadTargetPosition().m_82546_(mob.m_20182_());
            double flatDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_
                    + delta.f_82481_ * delta.f_82481_);
            // Horizontal speed is the smaller of horizontalSpeed and distance / 11. For example,
            // distance 22 with speed 1.5 gives min(1.5, 2) = 1.5, so scale is 1.5 / 22. Under 0.1
            // blocks the launch is vertical only.
            double scale = flatDistance < 0.1 ? 0.0
                    : Math.min(horizontalSpeed, flatDistance / 11.0)
                    / flatDistance;
            setVelocity(new Vec3(delta.f_82479_ * scale, launchY, delta.f_82481_ * scale));
            // A zero cnt2 means not landed yet, which lets the landing branch fire once. Its
            // stored tick is what getCharge returns.
            data.m_128347_("cnt2", 0.0);
            return false;
        }
        // Landing is recorded once, after a two-tick grace, on ground contact or after the fallback delay.
        if (tick > strikeTick + 2 && data.m_128459_("cnt2") == 0.0
                && (mob.m_20096_() || tick > strikeTick + fallbackTick)) {
            data.m_128347_("cnt2", tick);
            mob.f_19789_ = 0.0F;
            return true;
        }
        return false;
    }

    public int getCharge() {
        return (int) data.m_128459_("cnt2");
    }

    public List<LivingEntity> findEntitiesInCone(Vec3 origin, Vec3 direction, double range,
            double angleDegrees) {
        Vec3 heading = direction.m_82541_();
        // The cone test uses a dot product against the half-angle's cosine. For example, 30
        // degrees accepts unit offsets with a dot of at least about 0.866.
        double minimumDot = Math.cos(Math.toRadians(angleDegrees));
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity candidate : findNearby(origin, range)) {
            Vec3 offset = candidate.m_20182_()
                    .m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0).m_82546_(origin);
            // A candidate whose mid-height lies within 1 block of the origin is accepted without
            // the angle test, so a near-zero offset is never normalized.
            if (offset.m_82556_() < 1.0 || offset.m_82541_().m_82526_(heading) >= minimumDot) {
                result.add(candidate);
            }
        }
        return result;
    }

    public void coneAttack(Vec3 origin, Vec3 direction, double range, double angleDegrees,
            double damage, double knockback, int effect) {
        for (LivingEntity candidate : findEntitiesInCone(origin, direction, range, angleDegrees)) {
            Vec3 position = candidate.m_20182_()
                    .m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0);
            // Each candidate gets its own hit centred on it, with a fixed range of 1.5 (scaled by
            // entitySize inside hitArea) and attack false.
            hitArea(position, damage, 1.5, knockback, effect, false);
        }
    }

    public void spawnConeParticles(ParticleOptions particle, Vec3 origin, Vec3 direction,
            double range, double angleDegrees, int count) {
        Vec3 heading = direction.m_82541_();
        double spread = Math.tan(Math.toRadians(angleDegrees));
        for (int index = 0; index < count; index++) {
            // Distance is m_188500_ from the mob's m_217043_, scaled by range * entitySize. The
            // radius grows with tan of the angle: at distance 4, 45 degrees gives radius 4, passed
            // as 2 on each axis.
            double distance = mob.m_217043_().m_188500_() * range * entitySize;
            Vec3 position = origin.m_82549_(heading.m_82490_(distance));
            double radius = distance * spread;
            CosmeticParticles.send(serverLevel, particle, position.f_82479_, position.f_82480_,
                    position.f_82481_, 1, radius * 0.5, radius * 0.5, radius * 0.5, 0.02);
        }
    }

    public void strikeLightning(Vec3 position) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
        if (bolt != null) {
            bolt.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
            bolt.m_20874_(true);
            TerrainRules.addEntity(serverLevel, bolt);
        }
    }

    public void igniteNearby(Vec3 position, double range, int seconds) {
        for (LivingEntity candidate : findNearby(position, range)) {
            candidate.m_20254_(seconds);
        }
    }

    public void knockbackNearby(Vec3 position, double strength, double range) {
        data.m_128347_("knockback", strength);
        // Unlike hitArea, these keys stay set after the procedure runs.
        data.m_128347_("Range", range * entitySize);
        KnockbackProcedure.execute(level, position.f_82479_, position.f_82480_, position.f_82481_, mob);
    }

    public void destroyBlocks(Vec3 position, double damage, double range) {
        data.m_128347_("BlockDamage", damage);
        data.m_128347_("BlockRange", range * entitySize);
        // BlockDamage, BlockRange and noParticle are also left set after the procedure runs.
        data.m_128379_("noParticle", true);
        BlockDestroyAllDirectionProcedure.execute(level, position.f_82479_, position.f_82480_, position.f_82481_, mob);
    }

    public List<LivingEntity> findNearby(Vec3 position, double range) {
        // Every area helper here finds its entities through StandaloneCombat.nearby.
        return StandaloneCombat.nearby(this, position, range);
    }

    public void applyEffectNearby(Vec3 position, double range, MobEffect effect,
            int duration, int amplifier) {
        for (LivingEntity candidate : findNearby(position, range)) {
            // The mob is passed as the source of each effect.
            candidate.m_147207_(new MobEffectInstance(effect, duration, amplifier), mob);
        }
    }

    public void stunNearby(Vec3 position, double range, int duration) {
        applyEffectNearby(position, range, MinepieceModMobEffects.STUN.get(), duration, 0);
    }

    public void spawnParticles(ParticleOptions particle, Vec3 center, int count, double spread,
            double speed) {
        CosmeticParticles.send(serverLevel, particle, center.f_82479_, center.f_82480_, center.f_82481_,
                count, spread, spread, spread, speed);
    }

    public void spawnParticleRing(ParticleOptions particle, Vec3 center, double radius, int points) {
        // Points are spaced evenly on a horizontal circle of radius * entitySize, 0.2 above the
        // centre. For example, 8 points are 45 degrees apart.
        double finalRadius = radius * entitySize;
        for (int i = 0; i < points; i++) {
            double angle = 2.0 * Math.PI * i / points;
            CosmeticParticles.send(serverLevel, particle, center.f_82479_ + Math.cos(angle) * finalRadius,
                    center.f_82480_ + 0.2, center.f_82481_ + Math.sin(angle) * finalRadius,
                    1, 0.0, 0.05, 0.0, 0.01);
        }
    }

    public void spawnParticleColumn(ParticleOptions particle, Vec3 base, double height, double width) {
        // One particle send is made every 0.5 blocks up to height * entitySize, exclusive. For
        // example, height 2 on size 1 gives 4 sends.
        for (double y = 0.0; y < height * entitySize; y += 0.5) {
            CosmeticParticles.send(serverLevel, particle, base.f_82479_, base.f_82480_ + y, base.f_82481_,
                    1, width, 0.1, width, 0.01);
        }
    }

    public void playSound(SoundEvent sound, Vec3 position, float volume, float pitch) {
        // Volume is multiplied by entitySize, so a size-2 mob plays at twice the volume; the
        // category is HOSTILE.
        serverLevel.m_5594_(null, BlockPos.m_274446_(position), sound,
                SoundSource.HOSTILE, volume * (float) entitySize, pitch);
    }

    public void playSoundByName(String name, Vec3 position, float volume, float pitch) {
        // Names resolve in the minepiece namespace, and an unregistered name plays nothing.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", name));
        if (sound != null) playSound(sound, position, volume, pitch);
    }
}
