/*
 * A projectile that shoot launches from its owner, storing its damage and setting a velocity of
 * the normalized direction scaled to 2.8 before adding it to the server level. Each m_8119_ call
 * moves the needle by its stored velocity. In the branch that casts the level to ServerLevel, it
 * first checks the owner, the block ahead and any hit. A hit on a living enemy deals LegendDamage
 * and a shove, while a block hit goes to ThornTerrain.breakBlocks, and either one ends the needle.
 * HEALTH, kept in synced data, lets other damage shoot it down, but attacks from the owner's
 * allies are ignored.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Gravity-free thorn projectile that can be shot down and breaks blocks on impact. */
public final class ThornNeedle extends Projectile {
    /**
     * Starting HEALTH, set in m_8097_ and used again by m_7378_ when the saved data has no health
     * key.
     */
    public static final float MAX_HEALTH = 12.0f;
    /**
     * Health is kept in the entity's synced data rather than in a field; health() reads it and
     * m_6469_ lowers it.
     */
    private static final EntityDataAccessor<Float> HEALTH =
            SynchedEntityData.m_135353_(ThornNeedle.class, EntityDataSerializers.f_135029_);
    private float damage = 5.0f;
    /**
     * Counts m_8119_ calls; it is saved and loaded, so a reloaded needle keeps only its remaining
     * life.
     */
    private int age;

    public ThornNeedle(EntityType<? extends ThornNeedle> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() { f_19804_.m_135372_(HEALTH, MAX_HEALTH); }

    public static ThornNeedle shoot(LivingEntity owner, Vec3 position, Vec3 direction, float damage) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        ThornNeedle needle = (ThornNeedle) ThornRegistry.NEEDLE.get().m_20615_(level);
        needle.m_5602_(owner);
        needle.damage = damage;
        needle.m_146884_(position);
        // Normalizing first makes the speed 2.8 whatever the length of direction, so (0, 0, 10)
        // becomes (0, 0, 2.8).
        needle.m_20256_(direction.m_82541_().m_82490_(2.8));
        ProjectileUtil.m_37284_(needle, 1f);
        level.m_7967_(needle);
        return needle;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // With age starting at 0, the 81st call reaches 81 and removes the needle, so it makes at
        // most 80 moves, 224 units at 2.8 per move.
        if (++this.age > 80) { m_146870_(); return; }
        Vec3 move = m_20184_();
        if (!m_9236_().f_46443_) {
            // Damage, target filtering and block breaking all need a living owner, so the needle
            // is removed when the owner is gone or fails m_6084_.
            if (!(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_()) { m_146870_(); return; }
            ServerLevel level = (ServerLevel) m_9236_();
            // Tests the block one full velocity step ahead, where this call would leave the
            // needle, and stops when m_46805_ rejects it.
            if (!level.m_46805_(BlockPos.m_274446_(m_20182_().m_82549_(move)))) { m_146870_(); return; }
            // Only living entities that ThornTargets.enemy accepts for the owner count as entity
            // hits, so allies and non-living entities are flown through.
            HitResult hit = ProjectileUtil.m_278158_(this, target ->
                    target instanceof LivingEntity living && ThornTargets.enemy(owner, living));
            if (hit instanceof EntityHitResult entityHit
                    && entityHit.m_82443_() instanceof LivingEntity living) {
                living.f_19802_ = 0;
                LegendDamage.hit(living, this, owner, damage);
                // The shove is 18% of horizontal velocity plus a fixed 0.12 up; flying straight
                // along x at 2.8 gives 0.504 sideways.
                living.m_5997_(
                        move.f_82479_ * 0.18, 0.12, move.f_82481_ * 0.18); /* shove along flight */
                CosmeticParticles.send(level, ParticleTypes.f_123777_, hit.m_82450_().f_82479_,
                        hit.m_82450_().f_82480_, hit.m_82450_().f_82481_, 8, 0.25, 0.25, 0.25, 0.02);
                m_146870_(); return;
            }
            if (hit instanceof BlockHitResult blockHit
                    && !blockHit.m_6662_().equals(HitResult.Type.MISS)) {
                // Radius 1.7 around the impact point; breakBlocks changes nothing and returns 0
                // when the config or the mob-griefing event refuses.
                ThornTerrain.breakBlocks(owner, hit.m_82450_(), 1.7, 12);
                CosmeticParticles.send(level, ParticleTypes.f_123777_, hit.m_82450_().f_82479_,
                        hit.m_82450_().f_82480_, hit.m_82450_().f_82481_, 8, 0.4, 0.4, 0.4, 0.03);
                m_146870_(); return;
            }
        }
        // Outside the ServerLevel branch there is no hit handling, so this step alone moves the
        // needle there.
        m_146884_(m_20182_().m_82549_(move));
        ProjectileUtil.m_37284_(this, 1f);
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // m_7378_ reads back these three keys and falls back to MAX_HEALTH only for health.
        nbt.m_128350_("ThornHealth151", health());
        nbt.m_128350_("Damage", damage);
        nbt.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        this.f_19804_.m_135381_(HEALTH,
                nbt.m_128441_("ThornHealth151") ? nbt.m_128457_("ThornHealth151") : MAX_HEALTH);
        this.damage = nbt.m_128457_("Damage");
        this.age = nbt.m_128451_("Age");
    }

    public float health() { return this.f_19804_.m_135370_(HEALTH); }

    /**
     * m_6087_ and m_5829_ both turn false once the needle is removed or its health reaches 0.
     */
    @Override public boolean m_6087_() { return !m_213877_() && health() > 0f; }
    @Override public boolean m_5829_() { return m_6087_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses calls outside the server branch, NaN, infinite, zero or negative amounts, a
        // needle already at 0 health and sources m_6673_ accepts, returning false with health
        // unchanged.
        if (m_9236_().f_46443_ || !Float.isFinite(amount) || amount <= 0f || health() <= 0f
                || m_6673_(source)) return false;
        if (m_19749_() instanceof LivingEntity owner
                && source.m_7639_() instanceof LivingEntity attacker
                && ThornTargets.ally(owner, attacker)) return false;
        // Health is clamped at 0: a needle with 12 hit for 15 drops to 0 and is removed on the
        // next line.
        this.f_19804_.m_135381_(HEALTH, Math.max(0f, health() - amount));
        if (health() <= 0f) m_146870_();
        return true;
    }

    /**
     * The m_20191_ box grown by 4.0 on every side.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(4.0); }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
