/*
 * A gravity-free blade entity that the server runs for at most 48 ticks of AGE, while clients draw
 * it from synced data. lockOn stores the target and damage and aims the blade. Each server tick
 * then advances AGE, pins the entity to the caster's hand and re-aims it at the target. It writes
 * the length from span, strikes once when AGE reaches HOLD_TICKS, and discards itself when
 * retraction ends. Clients smooth between syncs with displayAge and aim live at the target.
 * Health, damage intake and cleanup are handled by the AbilityHealth151 and AbilityCleanup151
 * helpers.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.PlayerCaster;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Synced stigma blade: locks onto a target, extends, strikes, holds, then retracts. */
public final class ShadowSwordEntity extends Projectile implements AbilityActor151 {
    /**
     * Values returned by phase(); the phase boundaries come from FORM_TICKS and HOLD_TICKS, not
     * from these numbers.
     */
    public static final int FORMING = 0, THRUSTING = 1, EMBEDDED = 2, RETRACTING = 3;
    /**
     * FORMING covers AGE 0 to 9, during which span grows the blade linearly.
     */
    public static final int FORM_TICKS = 10;
    /** Age at which the thrust reaches the target and the strike lands. */
    public static final int HOLD_TICKS = 18;
    /**
     * EMBEDDED ends at AGE 36; length and opacity then fall to zero over these ticks, so the
     * entity is discarded at AGE 48.
     */
    public static final int RETRACT_TICKS = 12;
    /**
     * span starts the blade at a third of this, 3 blocks, or at the target distance if that is
     * shorter.
     */
    public static final float STREAM_JOIN = 9.0F;
    public static final float MODEL_LENGTH = 40.0F;

    /**
     * CASTER and TARGET hold network entity ids, with -1 meaning none; neither is written to the
     * save tag.
     */
    private static final EntityDataAccessor<Integer> CASTER =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_);
    /**
     * AGE is the one clock for phase, length, opacity and the strike, and it is the only synced
     * field restored from the save tag.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DX =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DY =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DZ =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Health pair read and written through the AbilityActor151 methods; it starts at -1 health and
     * 0 max.
     */
    private static final EntityDataAccessor<Float> newera$HP151 =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 =
            SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);

    private UUID targetId;
    /**
     * In-memory link only; after a reload the target is found again through targetId.
     */
    private LivingEntity targetReference;
    /**
     * Stays 45 unless lockOn replaces it with a value clamped to 0..75.
     */
    private float damage = 45.0F;
    /**
     * LENGTH as it was before the current server tick, used to interpolate the length on the
     * server.
     */
    private float previousLength = 3.0F;
    /**
     * Length at the start of retraction; 0 means it has not been captured yet.
     */
    private float retractFrom;
    private boolean struck;
    /**
     * Client tick count when AGE last arrived, so displayAge can count the ticks since then.
     */
    private int synchronizedAtTick;

    public ShadowSwordEntity(EntityType<? extends ShadowSwordEntity> type, Level level) {
        super(type, level);
        // Turns gravity off so the blade stays at the hand position set each tick.
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(CASTER, -1);
        f_19804_.m_135372_(TARGET, -1);
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(LENGTH, 3.0F);
        f_19804_.m_135372_(DX, 0.0F);
        f_19804_.m_135372_(DY, 0.0F);
        f_19804_.m_135372_(DZ, 1.0F);
        m_20088_().m_135372_(newera$HP151, -1.0F);
        m_20088_().m_135372_(newera$MAX151, 0.0F);
    }

    @Override
    public void m_5602_(Entity owner) {
        // An ImuEntity owner is replaced by its avatarOwner, so caster(), the damage source and
        // origin all use that entity.
        if (owner instanceof ImuEntity imu && imu.avatarOwner() != null) owner = imu.avatarOwner();
        super.m_5602_(owner);
        f_19804_.m_135381_(CASTER, owner == null ? -1 : owner.m_19879_());
    }

    public LivingEntity caster() {
        // The synced id is tried first because it also resolves on clients; otherwise the
        // projectile owner is used.
        Entity e = m_9236_().m_6815_(f_19804_.m_135370_(CASTER));
        if (e instanceof LivingEntity living) return living;
        return m_19749_() instanceof LivingEntity owner ? owner : null;
    }

    public LivingEntity lockedTarget() {
        // Resolution order: the synced id, then the saved UUID on the server, the only link left
        // after a reload, then the held reference; each only while alive.
        Entity e = m_9236_().m_6815_(f_19804_.m_135370_(TARGET));
        if (e instanceof LivingEntity living && living.m_6084_()) return living;
        if (m_9236_() instanceof ServerLevel serverLevel && targetId != null
                && serverLevel.m_8791_(targetId) instanceof LivingEntity living && living.m_6084_()) return living;
        return targetReference != null && targetReference.m_6084_() ? targetReference : null;
    }

    public int phase() {
        // Example: AGE 20 gives EMBEDDED, since 18 <= 20 < 36.
        int age = f_19804_.m_135370_(AGE);
        return age < FORM_TICKS ? FORMING : age < HOLD_TICKS ? THRUSTING
                : age < HOLD_TICKS * 2 ? EMBEDDED : RETRACTING;
    }

    public int phaseTick() {
        int age = f_19804_.m_135370_(AGE);
        // Example: AGE 20 starts at HOLD_TICKS, so phaseTick returns 20 - 18 = 2.
        int start = age < FORM_TICKS ? 0 : age < HOLD_TICKS ? FORM_TICKS
                : age < HOLD_TICKS * 2 ? HOLD_TICKS : HOLD_TICKS * 2;
        return age - start;
    }

    public float extension() { return f_19804_.m_135370_(LENGTH); }

    private float displayAge(float alpha) {
        // On the client, the ticks since the last AGE sync are added so the animation keeps moving
        // between updates; alpha is clamped to 0..1.
        return f_19804_.m_135370_(AGE)
                + (m_9236_().f_46443_ ? Math.max(0, f_19797_ - synchronizedAtTick) : 0)
                + Math.max(0.0F, Math.min(1.0F, alpha));
    }

    public float extension(float alpha) {
        // On the server, the length is interpolated between the previous and current LENGTH.
        if (!m_9236_().f_46443_) return previousLength + (extension() - previousLength) * Math.max(0.0F, Math.min(1.0F, alpha));
        LivingEntity target = lockedTarget();
        // Clients measure the length from live interpolated positions, with the same +1 and
        // 256-block cap as the server tick.
        float targetLength = target == null ? extension()
                : (float) Math.min(256.0, targetPoint(target, alpha).m_82546_(sourcePosition(alpha)).m_82553_() + 1.0);
        // Retraction shrinks from the captured retractFrom, or else from the larger of the synced
        // and live lengths.
        return span(displayAge(alpha), targetLength, retractFrom > 0 ? retractFrom : Math.max(extension(), targetLength));
    }

    public float opacity(float alpha) {
        float age = displayAge(alpha);
        int end = HOLD_TICKS * 2;
        // Example: at display age 42 the opacity is 1 - 6/12 = 0.5, and from 48 it is 0.
        return age < end ? 1.0F : Math.max(0.0F, 1.0F - (age - end) / (float) RETRACT_TICKS);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (key == AGE) {
            synchronizedAtTick = f_19797_;
            // The first AGE update at or past 36 stores the current length, so clients retract
            // from the same length as the server.
            if (f_19804_.m_135370_(AGE) >= HOLD_TICKS * 2 && retractFrom == 0.0F) retractFrom = extension();
        }
        super.m_7350_(key);
    }

    public boolean hasStruck() { return struck; }

    /** Hand socket of the caster's Imu form; a fixed offset when the form has no rig. */
    public static Vec3 origin(LivingEntity caster, float alpha) {
        // With no caster the origin is the zero vector.
        if (caster == null) return Vec3.f_82478_;
        LivingEntity body = PlayerCaster.form(caster);
        LivingEntity reference = caster;
        float scale = 1.0F;
        // Fixed hand offset used when the caster's form is not an ImuEntity.
        Vec3 local = new Vec3(-0.45, 1.45, 0.0);
        if (body instanceof ImuEntity imu) {
            scale = imu.modelScale();
            if (imu.avatarOwner() != null) reference = imu.avatarOwner();
            Vector3f socket = ImuRigSockets.handLocal(imu, true, "shadow_stigma", imu.actionTime(alpha));
            local = new Vec3(socket.x, socket.y, socket.z);
        }
        float a = Math.max(0.0F, Math.min(1.0F, alpha));
        // The yaw difference is wrapped to degrees first so that interpolation across the ±180
        // seam does not spin the blade.
        float yaw = reference.f_20884_ + Mth.m_14177_(reference.f_20883_ - reference.f_20884_) * a;
        // The local offset is scaled, then turned about Y by 180 minus the body yaw into world
        // space.
        local = local.m_82490_(scale).m_82524_((float) Math.toRadians(180.0F - yaw));
        return interpolated(reference, a).m_82549_(local);
    }

    private static Vec3 interpolated(LivingEntity entity, float alpha) {
        return new Vec3(entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * alpha,
                entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * alpha,
                entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * alpha);
    }

    private static Vec3 targetPoint(LivingEntity target, float alpha) {
        // Adds the offset from the entity's position to its box centre, so the blade aims at the
        // middle of the body.
        return interpolated(target, alpha).m_82549_(target.m_20191_().m_82399_().m_82546_(target.m_20182_()));
    }

    public Vec3 sourcePosition(float alpha) {
        LivingEntity caster = caster();
        return caster == null ? m_20182_() : origin(caster, alpha);
    }

    public Vec3 direction(float alpha) {
        LivingEntity target = lockedTarget();
        // Clients aim live at the target until retraction; after that, and always on the server,
        // the synced direction is used.
        Vec3 direction = m_9236_().f_46443_ && target != null && displayAge(alpha) < HOLD_TICKS * 2
                ? targetPoint(target, alpha).m_82546_(sourcePosition(alpha))
                : new Vec3(f_19804_.m_135370_(DX), f_19804_.m_135370_(DY), f_19804_.m_135370_(DZ));
        return direction.m_82541_();
    }

    public Vec3 tipPosition(float alpha) {
        return sourcePosition(alpha).m_82549_(direction(alpha).m_82490_(extension(alpha)));
    }

    public void lockOn(LivingEntity target, float damageAmount) {
        targetId = target.m_20148_();
        targetReference = target;
        f_19804_.m_135381_(TARGET, target.m_19879_());
        // Example: a damageAmount of 90 becomes 75, and -5 becomes 0.
        damage = Math.min(75.0F, Math.max(0.0F, damageAmount));
        // Uses the hand position when a caster is set, and otherwise the entity's own position.
        Vec3 origin = sourcePosition(1.0F);
        m_146884_(origin);
        setDirection(target.m_20191_().m_82399_().m_82546_(origin));
    }

    private void setDirection(Vec3 raw) {
        // Normalised before syncing, so DX, DY and DZ form a unit vector.
        Vec3 dir = raw.m_82541_();
        f_19804_.m_135381_(DX, (float) dir.f_82479_);
        f_19804_.m_135381_(DY, (float) dir.f_82480_);
        f_19804_.m_135381_(DZ, (float) dir.f_82481_);
    }

    /**
     * Integer-age overload that delegates to the float version.
     */
    public static float span(int age, float targetLength, float retreatFrom) {
        return span((float) age, targetLength, retreatFrom);
    }

    public static float span(float age, float targetLength, float retreatFrom) {
        // The length is floored at 0.05 so that a zero or negative distance still gives a positive
        // blade.
        float target = Math.max(0.05F, targetLength);
        float from = Math.min(STREAM_JOIN / 3.0F, target);
        float join = Math.min(10.0F, target);
        // Example with target 20: from is 3 and join is 10, so age 5 gives 3 + 7 * 5/10 = 6.5.
        if (age < FORM_TICKS) return from + (join - from) * Math.max(0.0F, age) / FORM_TICKS;
        int end = HOLD_TICKS;
        if (age < end) {
            float t = (age - FORM_TICKS) / (float) (HOLD_TICKS - FORM_TICKS);
            // Smoothstep easing: age 14 gives t = 0.5, and 10 + 10 * 0.5 = 15.
            return join + (target - join) * (t * t * (3.0F - 2.0F * t));
        }
        // The length is held at the full target length from age 18 to 35.
        if (age < end + HOLD_TICKS) return target;
        // Example: age 42 gives retreatFrom * 0.5, and from age 48 the result is clamped to 0.
        return Math.max(0.0F, retreatFrom * (1.0F - (age - end - HOLD_TICKS) / (float) RETRACT_TICKS));
    }

    @Override
    public void m_8119_() {
        // When the health helper returns false, the rest of the tick is skipped.
        if (!AbilityHealth151.tick(this)) return;
        previousLength = extension();
        super.m_8119_();
        // Clients only render from synced data; all state changes happen on the server.
        if (m_9236_().f_46443_) return;
        LivingEntity caster = caster();
        // A missing or dead caster ends the blade at once.
        if (caster == null || !caster.m_6084_()) {
            m_146870_();
            return;
        }

        int age = f_19804_.m_135370_(AGE) + 1;
        f_19804_.m_135381_(AGE, age);
        Vec3 origin = origin(caster, 1.0F);
        m_146884_(origin);
        // Velocity is zeroed so the base projectile movement cannot carry the blade away from the
        // hand.
        m_20256_(Vec3.f_82478_);
        LivingEntity target = lockedTarget();
        float targetLength = extension();
        // After retraction starts or with no target, the direction stays frozen and targetLength
        // keeps the last LENGTH.
        if (target != null && age < HOLD_TICKS * 2) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            targetLength = (float) Math.min(256.0, toTarget.m_82553_() + 1.0);
            setDirection(toTarget);
        }
        // Captured before LENGTH is overwritten, so it holds the length from age 35.
        if (age == HOLD_TICKS * 2) retractFrom = extension();
        f_19804_.m_135381_(LENGTH, span(age, targetLength, retractFrom));
        // The struck flag is saved, so a blade reloaded at this age does not hit twice.
        if (age == HOLD_TICKS && !struck && target != null) {
            struck = true;
            target.m_6469_(DemonicDamage.source(m_9236_(), this, caster), damage);
        }
        if (age >= HOLD_TICKS * 2 + RETRACT_TICKS) m_146870_();
    }

    @Override
    public AABB m_6921_() {
        // The culling box spans the whole blade with 6 blocks of padding, so a long blade is not
        // culled when its centre is off screen.
        return new AABB(sourcePosition(1.0F), tipPosition(1.0F)).m_82400_(6.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Renders within 1024 blocks; the distance argument is squared.
        return distance < 1024.0 * 1024.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so that clients create this modded entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Length, direction and retractFrom are not saved; server ticks rebuild them after a
        // reload.
        if (targetId != null) tag.m_128362_("StigmaTarget", targetId);
        tag.m_128350_("StigmaDamage", damage);
        tag.m_128405_("StigmaAge", f_19804_.m_135370_(AGE));
        tag.m_128379_("StigmaHit", struck);
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        targetId = tag.m_128403_("StigmaTarget") ? tag.m_128342_("StigmaTarget") : null;
        // A missing key reads as 0, so such a blade deals no damage.
        damage = tag.m_128457_("StigmaDamage");
        f_19804_.m_135381_(AGE, tag.m_128451_("StigmaAge"));
        struck = tag.m_128471_("StigmaHit");
        AbilityHealth151.load(this, tag);
    }

    @Override
    public float newera$hp151() { return m_20088_().m_135370_(newera$HP151); }

    @Override
    public float newera$max151() { return m_20088_().m_135370_(newera$MAX151); }

    @Override
    public void newera$set151(float health, float maxHealth) {
        m_20088_().m_135381_(newera$HP151, health);
        m_20088_().m_135381_(newera$MAX151, maxHealth);
    }

    @Override
    public Entity newera$owner151() { return caster(); }

    @Override
    public int newera$variant151() { return 0; }

    /**
     * Breaking the ability hands the entity to AbilityCleanup151.destroy.
     */
    @Override
    public void newera$break151() { AbilityCleanup151.destroy(this); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage to the blade goes to the shared ability-health handling.
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
